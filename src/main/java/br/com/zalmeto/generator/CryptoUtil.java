/*
 * Builds and checks SHA-512 hex digests of values joined with "::" and followed by the signing key
 * that each instance holds. encryptProduct digests a product's id, two-decimal price and formatted
 * creation time. encrypt digests any arguments together with the current time, appends that time
 * after a dot and Base64-encodes the whole string. isHashCodeValid decodes a token to recover its
 * time, rebuilds the token for the given arguments and compares the two. Hashing failures are
 * logged and returned as an empty string or false rather than thrown.
 */
package br.com.zalmeto.generator;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Base64Utils;

public class CryptoUtil {

	private static Logger LOGGER = LogManager.getLogger(CryptoUtil.class);

	private String signKey;

	public CryptoUtil(String signKey) {
		this.signKey = signKey;
	}

	public String encryptProduct(String id, BigDecimal unitPrice, LocalDateTime createdDate) {
		validateRequiredData(id, unitPrice, createdDate);
		
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
		// Scaling with HALF_EVEN fixes the price text, e.g. 280 gives "280.00" and 2.345 gives
		// "2.34".
		String productString = id + "::" + unitPrice.setScale(2, RoundingMode.HALF_EVEN).toString() + "::"
				+ createdDate.format(formatter) + "::" + signKey;

		try {
			return encryptInSHA512(productString);
		} catch (Exception ex) {
			LOGGER.error("Failure on generate product hash. Ex.: {}" + ex.getMessage());
			return "";
		}
	}

	public String encrypt(Object... args) {
		return encrypt(LocalDateTime.now(), args);
	}

	/**
	 * The token is the Base64 of "HEX.ddMMyyyyHHmmss"; time is kept to the second so validation
	 * can rebuild it exactly, and a null argument is appended as "null".
	 */
	private String encrypt(LocalDateTime localDateTime, Object... args) {
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");

			StringBuilder builder = new StringBuilder();
			for (Object arg : args) {
				builder.append(arg).append("::");
			}

			builder.append(formatter.format(localDateTime)).append("::");
			builder.append(signKey);

			String hash = encryptInSHA512(builder.toString()) + "." + formatter.format(localDateTime);
			return Base64Utils.encodeToString(hash.getBytes());
		} catch (Exception ex) {
			LOGGER.error("Failure on generate product hash. Ex.: {}" + ex.getMessage());
			return "";
		}
	}

	public boolean isHashCodeValid(String hashCode, Object... args) {
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss");
			String decode = new String(Base64Utils.decodeFromString(hashCode));

			String[] splitedHash = decode.split("\\.");
			// A decoded string without a dot throws here, and the catch below turns that into
			// false.
			LocalDateTime localDateTime = LocalDateTime.parse(splitedHash[1], formatter);

			String expectedHashCode = encrypt(localDateTime, args);

			// Compares whole Base64 tokens, so the arguments must match in value and order.
			return expectedHashCode.equals(hashCode);

		} catch (Exception ex) {
			LOGGER.error("Failure on check hash. Ex.: {}" + ex.getMessage());
			return false;
		}
	}

	private static String encryptInSHA512(String productString)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {

		MessageDigest md = MessageDigest.getInstance("SHA-512");

		// The digest is taken over the Base64 text of the UTF-8 bytes, not over the raw string.
		String encodedString = Base64.getEncoder().encodeToString(productString.getBytes("utf-8"));

		md.update(encodedString.getBytes());

		byte[] byteData = md.digest();

		// convert the byte to hex format
		StringBuilder hashCodeBuilder = new StringBuilder();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits and substring drops the leading one, e.g. byte
			// 0x0a gives "10a", then "0a"; 64 bytes give 128 characters.
			hashCodeBuilder.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}

		return hashCodeBuilder.toString().toUpperCase();
	}

	private static void validateRequiredData(String id, BigDecimal unitPrice, LocalDateTime createdDate) {
		// An id made only of whitespace is rejected as if it were missing.
		if (id == null || id.trim().isEmpty() || createdDate == null || unitPrice == null) {
			throw new IllegalArgumentException("Missing required field on product");
		}
	}

}
