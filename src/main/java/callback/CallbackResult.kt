package callback

/** The result an owner's pending callback is answered with. */
interface CallbackResult
