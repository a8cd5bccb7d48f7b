/*
 * Maps customer identity documents to a display key and a numeric type, and resolves an entry from
 * either an id string or a number.
 */
package com.norrifen.activity.features.ecommerce.data.domain.enums

enum class CustomerIdType(val key:String,val idType:Int) {
    SADUI("Saudi National ID",1),
    IQAMA("IQAMA",2),
    PASSPORT("Passport",5),
    UNDEFINED("UNDEFINED",0);

    companion object{
        fun getIDType(nationalId:String): CustomerIdType {
            if(nationalId.isEmpty()){
                return UNDEFINED
            }
            // Only the first character decides: "1234" gives SADUI, and any other non-empty id,
            // even one starting "5", gives IQAMA, never PASSPORT.
            if(nationalId.first().toString() == "1"){
                return SADUI
            }
            return IQAMA
        }

        fun getID(idType: Int):CustomerIdType{
            return when(idType){
                1 ->{SADUI}
                2 ->{IQAMA}
                5 ->{PASSPORT}
                else ->{UNDEFINED}
            }
        }
    }

}
