/*
 * Checks a detached CMS signature over a manifest file with BouncyCastle. loadCertificate must run
 * first. It reads both files, parses the signature with the manifest bytes as its content, and
 * stores the first signer and that signer's certificate in fields. The other checks read those
 * fields. verifyManifestDigest compares the signed digest attribute with a fresh hash of the
 * manifest, isCertificateValid checks the certificate's dates, verifyIssuer checks the signature
 * against the certificate, and getUid extracts the subject's UID value.
 */
package eu.norvitix.wallet.pkpass;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

import eu.norvitix.wallet.utils.FileUtils;

final class SignatureVerifier {

    /**
     * Set by loadCertificate from the first signer; verifyManifestDigest and verifyIssuer read it.
     */
    private SignerInformation signerInfo = null;

    /**
     * Null until loadCertificate converts the matching certificate; getUid and isCertificateValid
     * return null or false while it is unset.
     */
    private X509Certificate certificate = null;

    private File manifestFile;

    private File signatureFile;

    SignatureVerifier(File signatureFile, File manifestFile) {
        this.signatureFile = signatureFile;
        this.manifestFile = manifestFile;
    }

    boolean verifyManifestDigest() {
        // This check can be started only after certificate was loaded from signature file
        if (this.signerInfo == null) {
            return false;
        }

        // The manifest is hashed with the algorithm the signer names, not with a fixed one.
        AlgorithmIdentifier digestAlgorithm = this.signerInfo.getDigestAlgorithmID();

        String digestOid = digestAlgorithm.getAlgorithm().getId();

        MessageDigest md;
        try {
            // getInstance receives the dotted OID string, so this succeeds only where an installed
            // provider registers that OID as an alias; otherwise the check returns false.
            md = MessageDigest.getInstance(digestOid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }

        md.getAlgorithm();

        // Reads the messageDigest signed attribute, which holds the hash that the signer committed
        // to.
        Iterator<ASN1Encodable> digestValues = this.signerInfo.getSignedAttributes()
                .get(new ASN1ObjectIdentifier(CMSAttributes.messageDigest.getId())).getAttrValues().iterator();

        // Only the first message digest value is compared
        if (!digestValues.hasNext()) {
            return false;
        }

        ASN1OctetString dig = ASN1OctetString.getInstance(digestValues.next());

        // Both sides go through the same Hex encoder, so comparing the strings is equivalent to
        // comparing the raw bytes.
        String expected = org.bouncycastle.util.encoders.Hex.toHexString(dig.getOctets());

        byte[] digest;
        try {
            // The manifest is read again here rather than reused from loadCertificate, so the hash
            // covers the file's current bytes.
            digest = md.digest(FileUtils.readBytes(this.manifestFile));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (digest.length <= 0) {
            return false;
        }

        String actual = org.bouncycastle.util.encoders.Hex.toHexString(digest);
        return actual.equals(expected);
    }

    String getUid() {
        if (this.certificate == null) {
            return null;
        }

        // getName returns the RFC 2253 form, where the UID attribute appears as UID=. The regex
        // takes the first one up to the next comma, so a subject like UID=abc,O=x yields abc; no
        // match gives null.
        String principalName = this.certificate.getSubjectX500Principal().getName();

        Pattern patn = Pattern.compile("UID=([^,]*)");
        Matcher matcher = patn.matcher(principalName);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    ValidationResult loadCertificate() {
        byte[] manifestBin;
        try {
            manifestBin = FileUtils.readBytes(this.manifestFile);
        } catch (IOException e) {
            e.printStackTrace();
            return ValidationResult.UnableToReadManifest;
        }

        byte[] sigBin;
        try {
            sigBin = FileUtils.readBytes(this.signatureFile);
        } catch (IOException e) {
            e.printStackTrace();
            return ValidationResult.UnableToReadSignature;
        }

        CMSSignedData cmsSignedData;
        try {
            // The manifest bytes become the signed content, so the signature is treated as
            // detached from them; a malformed signature file gives UnableToGetCMSSignedData.
            CMSProcessableByteArray cmsProcessableByteArray = new CMSProcessableByteArray(manifestBin);
            cmsSignedData = new CMSSignedData(cmsProcessableByteArray, sigBin);
        } catch (CMSException e) {
            e.printStackTrace();
            return ValidationResult.UnableToGetCMSSignedData;
        }

        Store certStore = cmsSignedData.getCertificates();

        SignerInformationStore signers = cmsSignedData.getSignerInfos();
        Collection<SignerInformation> signersCollection = signers.getSigners();

        // Only the first signer and its first matching certificate are used
        Iterator<SignerInformation> signerIterator = signersCollection.iterator();
        if (!signerIterator.hasNext()) {
            return ValidationResult.MissingSignerInfoSequence;
        }

        // signerInfo is stored before the certificate lookup, so it stays set even when this
        // method then returns CertificateNotFound.
        this.signerInfo = signerIterator.next();
        // getMatches searches only the certificates embedded in the signature, selecting those
        // that match the signer's identifier.
        Collection certCollection = certStore.getMatches(this.signerInfo.getSID());

        Iterator certIterator = certCollection.iterator();
        if (!certIterator.hasNext()) {
            return ValidationResult.CertificateNotFound;
        }

        X509CertificateHolder certHolder = (X509CertificateHolder) certIterator.next();

        try {
            // A conversion failure is only logged; the null check below turns it into
            // UnableToConvertCertificate.
            this.certificate = new JcaX509CertificateConverter().getCertificate(certHolder);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        if (this.certificate == null) {
            return ValidationResult.UnableToConvertCertificate;
        } else {
            return ValidationResult.OK;
        }
    }

    boolean isCertificateValid() {
        if (this.certificate == null) {
            return false;
        }

        try {
            // checkValidity compares against the current time; a certificate outside its validity
            // window gives false.
            this.certificate.checkValidity();
            return true;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs a prior successful loadCertificate, because signerInfo and certificate are used
     * directly here.
     */
    boolean verifyIssuer() {
        boolean result = false;

        try {
            SignerInformationVerifier certVerifier = new JcaSimpleSignerInfoVerifierBuilder().build(this.certificate);
            // verify checks the signer's signature with the embedded certificate's public key; any
            // build or verification exception is logged and leaves the result false.
            result = this.signerInfo.verify(certVerifier);
        } catch (CMSException | OperatorCreationException e) {
            e.printStackTrace();
        }

        return result;
    }
}
