package com.norrifen.serviceskit.core.error

import com.norrifen.serviceskit.core.scenario.Scenario

/** The backend answered with an error of its own. */
class ServiceError(val errorCode: String, val errorMessage: String?) : Scenario
