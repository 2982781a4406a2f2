package com.valmetia.newime.app

/** How the service learns what the user points at: touch exploration, clicks, or the passthrough session. */
enum class PointReadingRoute { TOUCH, CLICK, PASSTHROUGH }
