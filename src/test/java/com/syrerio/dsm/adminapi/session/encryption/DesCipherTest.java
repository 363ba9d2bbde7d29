/*
 * Checks DesCipher.cipherData, where mode 1 encrypts and 0 decrypts: whole blocks must match the
 * JCE's DES/CBC/NoPadding with an IV of eight 0x55 bytes, and part blocks must round-trip.
 */
package com.syrerio.dsm.adminapi.session.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DesCipherTest
{
	@Test
	void wholeBlocksEqualStandardDesCbc() throws Exception
	{
		Random random = new Random(7);
		DesCipher des = new DesCipher();
		for (int i = 0; i < 20; i++)
		{
			byte[] key = new byte[8];
			// Lengths run 8, 16, 24 and 32 bytes in turn; the seeded Random gives the same keys
			// and data on every run.
			byte[] data = new byte[8 * (1 + i % 4)];
			random.nextBytes(key);
			random.nextBytes(data);

			byte[] iv = new byte[8];
			Arrays.fill(iv, (byte) 0x55);
			Cipher jce = Cipher.getInstance("DES/CBC/NoPadding");
			jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));

			byte[] encrypted = des.cipherData(1, key, data, data.length);
			assertArrayEquals(jce.doFinal(data), encrypted);
			assertArrayEquals(data, des.cipherData(0, key, encrypted, encrypted.length));
		}
	}

	@Test
	void partBlockDecryptsToTheInput()
	{
		DesCipher des = new DesCipher();
		byte[] key = "k3y-8byt".getBytes();
		for (int len : new int[] { 5, 13 })
		{
			// Lengths 5 and 13 leave a part block, alone and after a whole one; decryption must
			// return exactly len bytes.
			byte[] data = Arrays.copyOf("a length that is not whole blocks".getBytes(), len);
			byte[] encrypted = des.cipherData(1, key, data, len);
			assertFalse(Arrays.equals(data, encrypted));
			assertArrayEquals(data, des.cipherData(0, key, encrypted, len));
		}
	}
}
