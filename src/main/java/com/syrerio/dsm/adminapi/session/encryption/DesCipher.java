package com.syrerio.dsm.adminapi.session.encryption;

import com.syrerio.dsm.adminapi.session.DCommUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * DES cryptographic class
 * 
 */
public class DesCipher extends Crypto {
   // Private members
   //---------------------
   private int rightHalf;
   private int leftHalf;
   private int[] _keytbl;
   private int[] _savedKey;
   private int[] _key = {0x12345678, 0x12345678};
   private int[] _chain = {0x55555555, 0x55555555};

   public DesCipher() {
      super(8);
      _keytbl = new int[64];
      _savedKey = new int[2];   // store the last key used to improve performance
   }

   /**
    * generateRandKey: generate a random DES key
    *
    * @return key : the key that was generated
    */
   @Override
   public byte[] generateRandKey() {
      
      String method = "generateRandKey";
      
      int rc = 0;
      final int randsAmount = 12;     // 24 bytes
      byte[] buffer = new byte[randsAmount * 2]; // storage for rand values
      byte[] outKey = null;

      logger.text(this, method, "keySize:  " + _keySize);
      
      Random rand = new SecureRandom();
      
      ThrowAwayRands(rand);

      // create random values
      for (int index=0; index < randsAmount; index++)
         DCommUtils.SetTwo(buffer, index * 2, (short) rand.nextInt());

      // encrypt the seeds using a known key
      rc = cipherData(1, _key, _chain, buffer, buffer.length);

      if (rc == 0)
      {
         // return the last 8 bytes of the encrypted seeds
         outKey = new byte[_keySize];
         System.arraycopy(buffer, buffer.length - 8, outKey, 0, 8);
      }
      logger.text(this, method, "exit: " + rc);
      return outKey;
   }

   
   /**
    * encryptKey: encrypt a client key with a known server key
    *
    * @param p_keytoenc : the key to be encrypted
    * @param len : the number of bytes in the key
    * @return key : the key that was encrypted
    */
   @Override
   public byte[] encryptKey(byte[] p_keytoenc, int len) 
   {
      
      int  rc = 0;
      byte[] outKey = null;

      rc = checkBufferParam(p_keytoenc);
         
      if (rc == 0) 
      {
          // Resize to block
          outKey = new byte[_keySize];
          int workLength = roundBufferSize(len) ;

          // Copy the key in
          byte[] buffer = new byte[workLength];
          System.arraycopy(p_keytoenc, 0, buffer, 0, len);
          // encrypt the keys
          rc = cipherData(1, _key, _chain, buffer, workLength);
          if (rc == 0) 
              // Copy the last 8 bytes of the encrypted buffer
              System.arraycopy(buffer, buffer.length - 8, outKey, 0, 8); 
      }
      return outKey;
   }
   
   /**
    * encryptKey: encrypt a client key with a known server key
    *
    * @param p_keytoenc : the key to be encrypted
    * @param p_encResult : the key that was encrypted
    */
   public int encryptKey(byte[] p_keytoenc, byte[] p_encResult) 
   {
       int  rc = 0;
       rc = checkBufferParam(p_keytoenc);
       
       if (rc == 0)
           rc = checkBufferParam(p_encResult, _keySize);

       if (rc == 0) 
       {
           int workLength = roundBufferSize(p_keytoenc.length) ;
           // Initialize a work buffer
           byte[] workBuffer = new byte[workLength];
           // Copy the key in
           System.arraycopy(p_keytoenc, 0, workBuffer, 0, p_keytoenc.length);
           // encrypt the keys
           rc = cipherData(1, _key, _chain, workBuffer, workLength);
           if (rc == 0) 
               // Copy the last 8 bytes of the encrypted buffer
               System.arraycopy(workBuffer, workBuffer.length - 8, p_encResult, 0, 8); 
       }
       return rc;
   }

   // Encrypt or decrypt a copy of the buffer with an 8-byte key
   @Override
   public byte[] cipherData(int encrypt, byte[] key, byte[] buffer, int len) 
   {
       int[] key2 = new int[2];
       int workLength = roundBufferSize(len) ;
       byte[]  buf2 = new byte[workLength];
       byte[]  retval = null;
       
       System.arraycopy(buffer, 0, buf2, 0, len);

       key2[0] = DCommUtils.GetFour(key, 0);
       key2[1] = DCommUtils.GetFour(key, 4);

       int rc = cipherData(encrypt, key2, _chain, buf2, len);
       if (rc == 0) 
       {
           retval = new byte[len];
           System.arraycopy(buf2, 0, retval, 0, len);
       }
       return retval;
   }
   
   /**
    * cipherData: Encrypt or Decrypt a buffer.
    *
    * @param encrypt : 1 to encrypt, any other value to decrypt
    * @param key : the key to use for encryption/decryption
    * @param ivect : the chaining vector
    * @param inBuffer : the buffer to encrypt/decrypt
    * @param len : how many bytes to encrypt/decrypt
    * @return int: 0 on success, otherwise the result of the buffer check
    */
   public int cipherData(int encrypt, int[] key, int[] ivect, 
                         byte[] inBuffer, int len) {
    
      int rc = 0;
      
      rc = checkBufferParam(inBuffer);
      
      if (rc == 0) 
      {
          int fract = len % 8;
          int pairCount = (len - fract) / 4;

          // buffer must be a multiple of the block size
          int workLength = roundBufferSize(len) ;
   
          byte[] workBuffer = new byte[workLength];
          System.arraycopy(inBuffer, 0, workBuffer, 0, len);
   
          UpdateKeyTable(key);
   
          // Encrypt/decrypt block
          if (encrypt == 1) 
              DoEncrypt(fract, pairCount, ivect, workBuffer);
          else
              DoDecrypt(fract, pairCount, ivect, workBuffer);
   
          System.arraycopy(workBuffer, 0, inBuffer, 0, len);
      }
      return rc;
   } 
   private void DoDecrypt(int fract, int pairCount, int[] ivect, byte[] buffer) {
   
      String method = "DoDecrypt";
   
      // Decrypt the fraction part
      if (fract != 0) {
          // get the last 8 bytes of cipher text
          if (pairCount == 0) {
              leftHalf = ivect[0];
              rightHalf = ivect[1];
          } else {
              leftHalf = DCommUtils.GetFour(buffer, (pairCount - 2) * 4);
              rightHalf = DCommUtils.GetFour(buffer, (pairCount - 1) * 4);
          }
   
          IPERM();
          int index = 0;
          for (int i = 0; i < 8; i++) {
              index = ROUND2(index);
          }
          FPERM();
   
          // XOR the leftand rightHalf values with the end of text
          DCommUtils.SetFour(buffer, pairCount * 4, DCommUtils.GetFour(buffer, pairCount * 4)
                  ^ leftHalf);
          DCommUtils.SetFour(buffer, (pairCount * 4) + 4,
                  DCommUtils.GetFour(buffer, (pairCount * 4) + 4) ^ rightHalf);
      }
   
      // Decrypt the main part
      if (pairCount != 0) 
      {
          leftHalf = DCommUtils.GetFour(buffer, (pairCount - 2) * 4);
          rightHalf = DCommUtils.GetFour(buffer, (pairCount - 1) * 4);
          int pairindex = pairCount;
          while (pairindex > 0) {
              pairindex -= 2;
              int saveLeft;
              int saveRight;
              IPERM();
              int index = 32;
              for (int i = 0; i < 8; i++) {
                  index = ROUND2(index);
              }
              FPERM();
   
              saveLeft = leftHalf;
              saveRight = rightHalf;
   
              if (pairindex > 0) {
                  leftHalf = DCommUtils.GetFour(buffer, (pairindex - 2) * 4);
                  rightHalf = DCommUtils.GetFour(buffer, (pairindex - 1) * 4);
              } else {
                  leftHalf = ivect[0];
                  rightHalf = ivect[1];
              }
   
              DCommUtils.SetFour(buffer, pairindex * 4, saveLeft ^ leftHalf);
              DCommUtils.SetFour(buffer, (pairindex * 4) + 4, saveRight ^ rightHalf);
          }
      } else {
          logger.text(this, method, "original buffer was <= 8 bytes");
      }
   }
    
   private void DoEncrypt(int fract, int pairCount, int[] ivect, byte[] buffer) 
   {
   
      int pairindex;
   
      // Set up left and right halves
      leftHalf = ivect[0];
      rightHalf = ivect[1];
   
      // Encrypt the main part 8 bytes (two words) at a time
      for (pairindex = 0; pairindex < pairCount; pairindex += 2) 
      {
          leftHalf ^= DCommUtils.GetFour(buffer, pairindex * 4);
          rightHalf ^= DCommUtils.GetFour(buffer, (pairindex * 4) + 4);
          IPERM();
          int index = 0;
          for (int i = 0; i < 8; i++) {
              index = ROUND2(index);
          }
          FPERM();
          DCommUtils.SetFour(buffer, pairindex * 4, leftHalf);
          DCommUtils.SetFour(buffer, (pairindex * 4) + 4, rightHalf);
      }
   
      // Encrypt the fraction part
      if (fract != 0) 
      {
          IPERM();
          int index = 0;
          for (int i = 0; i < 8; i++) {
              index = ROUND2(index);
          }
          FPERM();
   
          DCommUtils.SetFour(buffer, pairindex * 4, DCommUtils.GetFour(buffer, pairindex * 4)
                  ^ leftHalf);
          DCommUtils.SetFour(buffer, (pairindex * 4) + 4,
                  DCommUtils.GetFour(buffer, (pairindex * 4) + 4) ^ rightHalf);
      }
   }

   private void InitKeyTable(int[] userkey) 
   { 
       int[] key = new int[56];
       int bit = 0, value, part;
   
       value = userkey[0]; // get high order of key
       bit = value;
       bit &= 0xfe000000; // 11111110 00000000 00000000 00000000
       value <<= 1; // shift left by 1 bit
       part = value;
       part &= 0x1fc0000; // 00000001 11111100 00000000 00000000
       bit |= part; // merge with half of one
       value <<= 1; // shift left by 2nd bit
       part = value;
       part &= 0x3f800; // 00000000 00000011 11111000 00000000
       bit |= part; // merge with half of one
       value <<= 1; // shift left by 3rd bit
       value &= 0x7f0; // 00000000 00000000 00000111 11110000
       value |= bit; // 28 key bits, parity bits dropped
       
       bit = 0x80000000;
       for (int i = 0; i < 28; i++) {
           key[i] = (value & bit);
           bit >>>= 1;
       }
   
       value = userkey[1]; // get low
       bit = value;
       bit &= 0xfe000000; // 11111110 00000000 00000000 00000000
       value <<= 1; // shift left by 1 bit
       part = value;
       part &= 0x1fc0000; // 00000001 11111100 00000000 00000000
       bit |= part; // merge with half of one
       value <<= 1; // shift left by 2nd bit
       part = value;
       part &= 0x3f800; // 00000000 00000011 11111000 00000000
       bit |= part; // merge with half of one
       value <<= 1; // shift left by 3rd bit
       value &= 0x7f0; // 00000000 00000000 00000111 11110000
       value |= bit; // 28 key bits, parity bits dropped
       
       bit = 0x80000000;
       for (int i = 0; i < 28; i++) {
           key[i + 28] = (value & bit);
           bit >>>= 1;
       }  
   
       // for reverse subkeys
       // for forward subkeys
       for (int i = 0; i < 32; i++) {
           value = 0;
           for (int j = 0; j < 24; j++) 
           {
               if (key[CipherTables.kseltab[i][j]] != 0)
                   value |= CipherTables.masks[j];
           }
           short parity = (short) (i % 2);
           _keytbl[i] = value;
           _keytbl[62 + 2 * parity - i] = value;
       }
   }

   // Throw out a random number of the next set of random values
   private void ThrowAwayRands(Random random) {
       int randsToExhaust = Math.abs(random.nextInt());
       randsToExhaust = ((randsToExhaust % 1000) + 1);
       for (int index = 0; index < randsToExhaust; index++)
           random.nextInt();
   }

   // Permutation
   private void IPERM() 
   {
     SWAPHALVES();
     ROR_U2(2);
     SWAP(0x33333333);
     ROL_U2(2);
     SWAPHALVES();
     ROR_U2(4);
     SWAP(0x0f0f0f0f);
     ROL_U2(4);
     ROL_U2(8);
     SWAP(0xff00ff00);
     ROR_U2(8);
     ROL_U1(1);
     SWAP(0x55555555);
     ROR_U2(1);
     SWAPHILO_U1();
     SWAPHILO_U2();
     ROR_U1(1);
     ROR_U2(1);
   }
    
   // Finish Permutation
   private void FPERM() 
   {
     int i;
   
     i = rightHalf;
     rightHalf = leftHalf;
     leftHalf = i;
   
     ROL_U1(1);
     ROL_U2(1);
   
     SWAPHILO_U1();
     SWAPHILO_U2();
   
     ROL_U2(1);
     SWAP(0x55555555);
     ROR_U1(1);
   
     ROL_U2(8);
     SWAP(0xff00ff00);
     ROR_U2(8);
   
     ROR_U2(4);
     SWAP(0x0f0f0f0f);
     ROL_U2(4);
   
     SWAPHALVES();
     ROR_U2(2);
     SWAP(0x33333333);
     ROL_U2(2);
     
     SWAPHALVES();
   }
    
   // DO ROUND
   private final int  ROUND2(int index) 
   { 
       int u = 0;
       final int sboxIndexMask = 0xfcfcfcfc;
       u = leftHalf & sboxIndexMask ^ _keytbl[index++];
       int f = CipherTables.sbtab[u >>> 26];
       rightHalf ^= f;
       f = CipherTables.sbtab[64 + ((u >>> 18) % 64)];
       rightHalf ^= f;
       f = CipherTables.sbtab[128 + ((u >>> 10) % 64)];
       rightHalf ^= f;
       f = CipherTables.sbtab[192 + ((u >>> 2) % 64)];
       rightHalf ^= f;
   
       u = (leftHalf << 4 | leftHalf >>> 28) & sboxIndexMask ^ _keytbl[index++];
       f = CipherTables.sbtab[256 + (u >>> 26)];
       rightHalf ^= f;
       f = CipherTables.sbtab[320 + ((u >>> 18) % 64)];
       rightHalf ^= f;
       f = CipherTables.sbtab[384 + ((u >>> 10) % 64)];
       rightHalf ^= f;
       f = CipherTables.sbtab[448 + ((u >>> 2) % 64)];
       rightHalf ^= f;
   
       u = rightHalf & sboxIndexMask ^ _keytbl[index++];
       f = CipherTables.sbtab[u >>> 26];
       leftHalf ^= f;
       f = CipherTables.sbtab[64 + ((u >>> 18) % 64)];
       leftHalf ^= f;
       f = CipherTables.sbtab[128 + ((u >>> 10) % 64)];
       leftHalf ^= f;
       f = CipherTables.sbtab[192 + ((u >>> 2) % 64)];
       leftHalf ^= f;
   
       u = (rightHalf << 4 | rightHalf >>> 28) & sboxIndexMask ^ _keytbl[index++];
       f = CipherTables.sbtab[256 + (u >>> 26)];
       leftHalf ^= f;
       f = CipherTables.sbtab[320 + ((u >>> 18) % 64)];
       leftHalf ^= f;
       f = CipherTables.sbtab[384 + ((u >>> 10) % 64)];
       leftHalf ^= f;
       f = CipherTables.sbtab[448 + ((u >>> 2) % 64)];
       leftHalf ^= f;
       return index;
   }
    
   // SWAPHALVES
   private final void SWAPHALVES() 
   {
     int temp1 = leftHalf;
     int temp2 = rightHalf;
     temp1 <<= 16;
     temp2 >>>= 16;
     leftHalf &= 0xffff0000;
     leftHalf |= temp2;
     rightHalf &= 0x0000ffff;
     rightHalf |= temp1;
   }
   
   // ROR_U1
   private final void ROR_U1(int number)
   {
      int temp2 = rightHalf;
      rightHalf >>>= number;
      temp2 <<= (32 - number);
      rightHalf |= temp2;
   }
   
   // ROR_U2
   private final void ROR_U2(int number)
   {
      int temp2 = leftHalf;
      leftHalf >>>= number;
      temp2 <<= (32 - number);
      leftHalf |= temp2;
   }
   
   // ROL_U1
   private final void ROL_U1(int number)
   {
      int temp2 = rightHalf;
      rightHalf <<= number;
      temp2 >>>= (32 - number);
      rightHalf |= temp2;
   }
   
   // ROL_U2
   private final void ROL_U2(int number)
   {
      int temp2 = leftHalf;
      leftHalf <<= number;
      temp2 >>>= (32 - number);
      leftHalf |= temp2;
   }
    
   // SWAP
   private final void SWAP(int number) 
   {
      int temp = rightHalf;
      temp ^= leftHalf;
      temp &= number;
      rightHalf ^= temp;
      leftHalf ^= temp;
   }
    
   // SWAPHILO_U1
   private final void SWAPHILO_U1() 
   {
     int temp1 = rightHalf;
     int temp2 = rightHalf;
     temp1 >>>= 24;
     temp2 <<= 24;
     rightHalf &= 0xffff00;
     rightHalf |= temp1;
     rightHalf |= temp2;
   }
   
   // SWAPHILO_U2
   private final void SWAPHILO_U2() 
   {
     int temp1 = leftHalf;
     int temp2 = leftHalf;
     temp1 >>>= 24;
     temp2 <<= 24;
     leftHalf &= 0xffff00;
     leftHalf |= temp1;
     leftHalf |= temp2;
   }
   
   // UpdateKeyTable(int userkey[])
   // Rebuild the key table only when the key differs from the last one used.
   private void UpdateKeyTable(int[] p_key) 
   {
       if ((p_key[0] != _savedKey[0]) || (p_key[1] != _savedKey[1]))
       {
           InitKeyTable(p_key);
           _savedKey[0] = p_key[0];
           _savedKey[1] = p_key[1];
       }
   }
}
