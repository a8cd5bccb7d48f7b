package com.norrifen.serviceskit.core.service

import com.norrifen.serviceskit.core.scopes.Scope

/** A backend service and the journeys (scopes) it serves. */
class Service(val scope: Iterable<Scope>)
