package com.valmetia.newime.feature.mine.ui

/** Closing the login page: a committed login is only closed, an uncommitted one is cancelled. */
enum class LoginCloseMode { CLOSE_COMMITTED, CANCEL_UNCOMMITTED }
