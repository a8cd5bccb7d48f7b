package com.norrifen.activity.core.environment

/**
 * The API base URL. The system property "norrifen.env" points it elsewhere (the stand-in server
 * in runs and tests); EnvironmentActivity changes it at run time.
 */
var CURRENT_ENV: String = System.getProperty("norrifen.env") ?: "https://api.carrier.example"
