package eu.norvitix.wallet.pkpass;

import eu.norvitix.wallet.pkpass.PassParser.Barcode;
import eu.norvitix.wallet.pkpass.PassParser.Beacon;
import eu.norvitix.wallet.pkpass.PassParser.Pass2;

import java.util.List;

/**
 * Validation class for a PassParser.Pass2. This helps ensure a PassVersion2 is suitable for
 * various needs.
 */
final class PassValidator {
	private Pass2 pass;

	/**
	 * Constructor. Provide a Pass2 object to validate.
	 */
	PassValidator(Pass2 pass) {
		this.pass = pass;
	}

	/**
	 * Validates the NFC data of the pass, if present: its message must be set and be at most
	 * 64 characters long.
	 *
	 * @return false if there is no pass or the NFC message is invalid, true otherwise.
	 */
	boolean isNfcMessageValid() {
		if (pass == null) return false;

		// Checks combine with &= and never return early, so a single false check makes the result
		// false.
		boolean res = true;
		if (pass.nfc != null) {
			// The NFC data is optional, but once present its message must be set and at most 64
			// characters long, so a 65-character message fails.
			res &= pass.nfc.message != null && pass.nfc.message.length() <= 64;
		}
		return res;
	}

	/**
	 * Pass validation to ensure the pass' elements match it passType. Exactly one pass type
	 * structure must be attached, and it must be the one of the given type. Beacons, barcodes
	 * and NFC data are checked for their required attributes as well.
	 *
	 * @param passType the passType the pass 2 needs to be validated on.
	 * @return true if every check passed.
	 */
	boolean isValidForPassType(PassType passType) {
		if (pass == null) return false;
		boolean res = true;
		int numberOfAttachedPassTypes = 0;
		if (pass.boardingPass != null) numberOfAttachedPassTypes++;
		if (pass.coupon != null) numberOfAttachedPassTypes++;
		if (pass.eventTicket != null) numberOfAttachedPassTypes++;
		if (pass.generic != null) numberOfAttachedPassTypes++;
		if (pass.storeCard != null) numberOfAttachedPassTypes++;
		// A pass with no type structure, or with two of them, fails even when the requested one is
		// present.
		res &= numberOfAttachedPassTypes == 1;

		switch(passType) {
			case BOARDING_PASS:
				// Boarding passes are the only type that must carry a transitType; every other
				// type must leave it null.
				res &= pass.boardingPass != null && pass.boardingPass.transitType != null;
				break;
			case EVENT_TICKET:
				res &= pass.eventTicket != null && pass.eventTicket.transitType == null;
				break;
			case GENERIC:
				res &= pass.generic != null && pass.generic.transitType == null;
				break;
			case STORE_CARD:
				res &= pass.storeCard != null && pass.storeCard.transitType == null;
				break;
			case COUPON:
				res &= pass.coupon != null && pass.coupon.transitType == null;
				break;
			default:
				res &= false;
				break;
		}
		if (pass.beacons != null && pass.beacons.size() > 0) {
			for (Beacon b : pass.beacons) {
				res &= b.proximityUuid != null;
			}
		}
		if (pass.barcode != null) {
			res &= pass.barcode.format != null
							& pass.barcode.message != null
							& pass.barcode.messageEncoding != null;
		}
		if (pass.barcodes != null && pass.barcodes.size() > 0) {
			for (Barcode b : pass.barcodes) {
				// Null entries in the barcodes list are skipped rather than counted as failures.
				if (b == null) continue;
				res &= b.format != null
								& b.message != null
								& b.messageEncoding != null;
			}

		}
		if (pass.nfc != null) {
			res &= pass.nfc.message != null;
		}

		return res;
	}

	/**
	 * Does pass validation regarding Web Service specifications. The pass needs a description,
	 * a format version, an organization name, a pass type identifier and a team identifier, and
	 * an authentication token if it has a web service url.
	 */
	boolean isWebServiceReady() {
		if (pass == null) return false;

		boolean res = true;

		// A formatVersion of 0 is treated as unset.
		res &= pass.description != null
						& pass.formatVersion != 0
						& pass.organizationName != null
						& pass.passTypeIdentifier != null
						& pass.teamIdentifier != null;
		if (pass.webServiceUrl != null) {
			res &= pass.authenticationToken != null;
		}
		return res;
	}

	/**
	 * Verifies the web service url is valid.
	 */
	boolean isWebServiceUrlValid() {
		if (pass == null) return false;

		boolean res = true;

		if (pass.webServiceUrl != null) {
			String url = pass.webServiceUrl.replaceAll("\\s", "");
			res &= url.matches("^[hH][tT][tT][pP][sS]://.+");
			// With a web service URL, the token must be at least 16 characters long.
			res &= pass.authenticationToken != null && pass.authenticationToken.length() >= 16;
		}

		return res;
	}

	/**
	 * Checks if the pass object is a pass conformant to version 1 of the specifications
	 *
	 * @return true if the pass version value is as defined in specifications.
	 */
	boolean isVersionOne() {
		return pass != null && pass.formatVersion == 1;
	}
}
