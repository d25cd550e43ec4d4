/*
 * Tests CryptoUtil with key "k1": product hashes, their required arguments, and tokens that only
 * validate against the same arguments and key.
 */
package br.com.zalmeto.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {

	private static final LocalDateTime CREATED = LocalDateTime.of(2026, 12, 18, 10, 30, 0);

	/**
	 * JUnit makes a new test-class instance for each test method by default, so every test gets
	 * its own CryptoUtil with key "k1".
	 */
	private CryptoUtil cryptoUtil = new CryptoUtil("k1");

	@Test
	void productHashIsSha512OfTheProductStringAndSameForEqualPrices() {
		// The expected value is 128 hex characters in upper case.
		String expected = "C39137AE290B532A8CF9D4C4E523BAB826DED852987C5ED1FC232D81A57A2E00"
				+ "5BA5AB87DE70441502D87FDA6FF6ED6DCB875D8FD512BCA8B240DBE43BCD7B56";
		assertEquals(expected, cryptoUtil.encryptProduct("SKU-1", new BigDecimal("280"), CREATED));
		// "280" and "280.0" must give the same hash, so the price's scale must not change the
		// result.
		assertEquals(expected, cryptoUtil.encryptProduct("SKU-1", new BigDecimal("280.0"), CREATED));
	}

	@Test
	void productHashRequiresIdPriceAndDate() {
		// The id is a single space, so a blank id is rejected, not only an empty one.
		assertThrows(IllegalArgumentException.class, () -> cryptoUtil.encryptProduct(" ", BigDecimal.ONE, CREATED));
		assertThrows(IllegalArgumentException.class, () -> cryptoUtil.encryptProduct("SKU-1", null, CREATED));
		assertThrows(IllegalArgumentException.class, () -> cryptoUtil.encryptProduct("SKU-1", BigDecimal.ONE, null));
	}

	@Test
	void tokenIsValidOnlyForSameArgsAndKey() {
		String token = cryptoUtil.encrypt("a", 1);

		assertTrue(cryptoUtil.isHashCodeValid(token, "a", 1));
		// Changing one argument makes an otherwise good token fail.
		assertFalse(cryptoUtil.isHashCodeValid(token, "a", 2));
		// The same token and arguments fail under another key.
		assertFalse(new CryptoUtil("k2").isHashCodeValid(token, "a", 1));
		// A string that was never produced by encrypt must give false.
		assertFalse(cryptoUtil.isHashCodeValid("no token", "a", 1));
	}

}
