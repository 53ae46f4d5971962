/*
 * Enumerates the outcomes of loading and checking a pass archive, each paired with a fixed English
 * message. OK signals success. PassArchive, SignatureVerifier and StringsFile return the other
 * constants to say which step failed, such as reading or parsing the manifest, finding or
 * converting the certificate, matching a file checksum, or reading a strings file.
 */
package eu.norvitix.wallet.pkpass;

public enum ValidationResult {
    OK("Ok"),
    NotInitialized("Not initialized"),
    UnableToExtractPassArchive("Unable to extract pkpass archive."),
    UnableToReadManifest("Unable to read manifest."),
    UnableToReadSignature("Unable to read signature."),
    UnableToGetCMSSignedData("Unable to process pkcs7-signature message."),
    UnableToConvertCertificate("Unable to convert certificate."),
    CertificateNotFound("Certificate not found."),
    MissingSignerInfoSequence("Missing issuer's signature."),
    BadManifestDigest("Problem with the digest of manifest.json file."),
    SignatureNotVerified("Signature not verified."),
    PassTypeIdMismatch("The issuer'S certificate id does not correspond to pass.json passTypeIdentifier."),
    IssuerCertificateExpired("The issuer's certificate expired."),
    ManifestParseError("Error when parsing the manifest."),
    InvalidFileChecksum("Invalid checksum of a file in the .pkpass archive."),
    InvalidPassJson("pass.json does not correspond to specification."),
    PassJsonParseError("Error when parsing the pass.json file."),
    UnableToReadStrings("Unable to read pass.strings."),
    UnableToReadPassJson("Unable to read pass.json file.");

    /**
     * Display text for the outcome; getDescription returns it unchanged.
     */
    private final String description;

    ValidationResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
