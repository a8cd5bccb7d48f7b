package com.norrifen.serviceskit.core.scenario

/** An outcome of a journey step that the screen shows (an invalid code, a failed request ...). */
interface Scenario
