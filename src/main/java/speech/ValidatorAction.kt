package speech

/** XunfeiAuthValidator's two validator entries, told apart by kind. */
class ValidatorAction(val kind: Int)
