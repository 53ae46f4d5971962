package model

/**
 * The key of one stored pass.
 */
data class PassIdentifier(val passTypeId: String, val serialNumber: String)
