/* Stand-in for androidx.viewbinding (view binding's runtime, served only by Google's repository): what every binding class is. */
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
