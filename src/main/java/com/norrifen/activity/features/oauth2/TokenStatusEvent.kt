package com.norrifen.activity.features.oauth2

import com.norrifen.activity.core.exception.Failure

/** Posted by OAuthTokenService: whether a valid token is at hand, and why not. */
class TokenStatusEvent(val isValid: Boolean, val failure: Failure? = null)

/** Posted to make OAuthTokenService refresh the token now. */
class AccessTokenEvent
