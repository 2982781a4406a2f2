package app.skin

/** Where a role's icon sits on its key: its size and offset (dp), its side of the label and the gap to it (dp). */
data class RoleIconLayout(val size: Float, val offsetX: Float, val offsetY: Float, val placement: KeyAlignment, val gap: Float)
