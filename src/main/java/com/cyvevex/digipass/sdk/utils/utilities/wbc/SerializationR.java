/*
 * Turns a text of "label=value" lines into authenticated, decrypted byte messages, then unpacks
 * each message into a bit matrix or a fixed-size nested byte array. Each retrieve_* entry point
 * first calls retrieve_data_mac, which uses get_value_for_tag to find the hex data and hex MAC for
 * two labels, decodes both, checks their lengths, compares a MAC computed over the still-encrypted
 * bytes, and only then decrypts. Only when that status is 0 does the matching message_to_*
 * converter run: it either checks the exact length and copies bytes in row-major order into a
 * caller-allocated array, or builds an MzdMatrix from a little-endian header. Failures are
 * reported as integer status codes, with 0 meaning success. The only shared state is the two
 * static 512-byte mask tables read by the two S-box converters.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

/*********************************************************************************************/
/*                                                                                           */
/*        SERIALIZATION.R                                                                    */
/*                                                                                           */
/*                                  R-type deserialization module                               */
/*                                                                                           */
/* This file contains the functions used for deserializing input messages for use in the      */
/* whitebox core functions.                                                                   */
/*                                                                                           */
/*********************************************************************************************/
public class SerializationR {
	
	/**
	 * Codes 2000 to 2008 are set by retrieve_data_mac, one per check, in the order those checks
	 * run; the first failing check decides the reported code and every later check is skipped.
	 */
	public static final int SERIAL_R_ERR_FILE_CONTENTS_NULL =		2000;
	public static final int SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL =	2001;
	public static final int SERIAL_R_MAC_HEX_NULL =					2002;
	public static final int SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL =	2003;
	public static final int SERIAL_R_MAC_BYT_NULL =					2004;
	/**
	 * Reported when the decoded ciphertext is not a whole number of 16-byte blocks, for example 40
	 * bytes leaves 40 % 16 = 8.
	 */
	public static final int SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH =
																	2005;
	/**
	 * Reported when the decoded MAC is not exactly 32 bytes long.
	 */
	public static final int SERIAL_R_ERR_MAC_INVALID_LENGTH =		2006;
	/**
	 * Reported both when the computed MAC has a different length from the stored one and when any
	 * byte of the two differs.
	 */
	public static final int SERIAL_R_ERR_INVALID_MAC =				2007;
	public static final int SERIAL_R_ERR_DECRYPT_MESSAGE =			2008;
	/**
	 * Returned by each message_to_* array converter when the decrypted message does not have the
	 * exact byte count its nested loops consume; message_to_gf2matrix never returns it because it
	 * has no length check.
	 */
	public static final int SERIAL_R_ERR_MSG_INVALID_LENGTH =		2100;

	/*******************************************************************************************/
	/*        GET_VALUE_FOR_TAG                                                                */
	/*                                                                                         */
	/* Returns the text between the "=" following the given label and the next newline,      */
	/* or null if it cannot be found.                                                          */
	/*******************************************************************************************/
	public static String get_value_for_tag(String contents, String label) {

		// The label is matched as a plain substring from the start of contents, so the first
		// occurrence wins even if it sits inside a longer label or inside a value; contents must
		// be non-null or indexOf throws NullPointerException.
		int tag_start_idx = contents.indexOf(label, 0);
		
		// The "=" used is the first one at or after the label's start, not necessarily right after
		// the label, so for "KEY: x=1\n" and label "KEY" the result is "1".
		if (tag_start_idx >= 0) tag_start_idx = contents.indexOf("=", tag_start_idx);
		// The index only moves past the "=" when one was found, so a -1 from indexOf stays
		// negative and the following check still fails.
		if (tag_start_idx >= 0) tag_start_idx++;
		
		// For contents "A=12\nB=34\n" and label "B": the label is at 5, "=" at 6, the value starts
		// at 7 and the newline is at 9, so the result is "34".
		if (tag_start_idx >= 0) {
			int tmp = contents.indexOf("\n", tag_start_idx);
			// The strict comparison makes an empty value (newline right after "=") return null,
			// and a value with no newline after it, such as the last line without a trailing
			// newline, also returns null because indexOf gives -1. A "\r" before the newline stays
			// in the returned text.
			if (tmp > tag_start_idx) {
				return contents.substring(tag_start_idx, tmp);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	   
	/******************************************************************************************/
	/*        RETRIEVE_DATA_MAC                                                               */
	/*                                                                                        */
	/* Retrieves an encrypted message from the given contents along with an associated MAC    */
	/* tag. Returns the decrypted message together with a status code.                        */
	/******************************************************************************************/
	public static ParsedData retrieve_data_mac(String contents, String data_label, String mac_label) {
	    
	    // Each step below runs only while status is still 0, so the first failure is kept and
	    // later steps, including decryption, are skipped. The returned ParsedData always carries a
	    // status and carries non-null data exactly when that status is 0.
	    String data_str, mac_str;
	    
	    int status = 0;
	    byte[] data, mac, new_data, data_mac;
	    data = null;
	    mac = null;
	    new_data = null;
	    data_mac = null;
	    
	    /* Retrieve the encrypted message and associated MAC. */
	    if (contents == null) {
	        // A null contents is caught here, so get_value_for_tag, which would throw on it, is
	        // never called.
	        status = SERIAL_R_ERR_FILE_CONTENTS_NULL;
	    }
	    
	    data_str = null;
	    if (status == 0) {
	        // Both labels are looked up in the same contents independently; a missing label,
	        // missing "=", empty value or missing newline gives 2001 for the data and 2002 for the
	        // MAC.
	        data_str = SerializationR.get_value_for_tag(contents, data_label);
	        if (data_str == null) {
	            status = SERIAL_R_ENCRYPTED_MESSAGE_HEX_NULL;
	        }
	    }
	    
	    mac_str = null;
	    if (status == 0) {
	        mac_str = SerializationR.get_value_for_tag(contents, mac_label);
	        if (mac_str == null) {
	            status = SERIAL_R_MAC_HEX_NULL;
	        }
	    }
	    
	    /* Decode the extracted hex */
	    if (status == 0) {
	        // Hex decoding is done by MessageCipher.decodeHex, and a null return is the only
	        // failure this code checks for.
	        data = MessageCipher.decodeHex(data_str);
	        if (data == null) {
	            status = SERIAL_R_ENCRYPTED_MESSAGE_BYT_NULL;
	        }
	    }
	    
	    mac = null;
	    if (status == 0) {
	        mac = MessageCipher.decodeHex(mac_str);
	        if (mac == null) {
	            status = SERIAL_R_MAC_BYT_NULL;
	        }
	    }
	    
	    /* Check that the data has correct length */
	    if (status == 0) {
	        // The ciphertext must split into 16-byte blocks: 48 bytes passes, while 40 bytes
	        // leaves remainder 8 and gives 2005.
	        if (data.length % 16 != 0) {
	            status = SERIAL_R_ERR_ENCRYPTED_MESSAGE_INVALID_LENGTH;
	        }
	    }
	    
	    /* Check that the MAC has correct length */
	    if (status == 0) {
	        // The stored MAC length is checked before the MAC is computed, so computeMac is not
	        // called when the stored value is already the wrong size.
	        if (mac.length != 32) {
	            status = SERIAL_R_ERR_MAC_INVALID_LENGTH;
	        }
	    }
	    
	    /* Compute MAC and compare with read value */
	    if (status == 0) {
	        // The MAC is computed over the encrypted bytes, so authentication happens before
	        // decryption and decrypt only ever receives data whose MAC matched.
	        data_mac = MessageCipher.computeMac(data);
	    }
	    
	    // The length test guards the index loop: if computeMac returned a shorter array, indexing
	    // it with the stored MAC's length would throw, so any length mismatch is mapped directly
	    // to 2007.
	    if (status == 0 && mac.length == data_mac.length) {
	        for (int i = 0; i < mac.length; i++) {
	            // Bytes are compared in order and the loop stops at the first difference,
	            // recording 2007; status stays 0 only when all 32 bytes are equal.
	            if (mac[i] == data_mac[i]) {
	                continue;
	            } else {
	                status = SERIAL_R_ERR_INVALID_MAC;
	                break;
	            }
	        }
	    } else if (status == 0) {
	        status = SERIAL_R_ERR_INVALID_MAC;
	    }
	    
	    /* Decode the MAC'ed data */
	    new_data = null;
	    if (status == 0) {
	        // Decryption is reached only after the length and MAC checks pass; a null return
	        // becomes 2008 and leaves new_data null, which in turn leaves the result's data null.
	        new_data = MessageCipher.decrypt(data);
	        if (new_data == null) {
	            status = SERIAL_R_ERR_DECRYPT_MESSAGE;
	        }
	    }
	    
	    /* Copy the data to the resulting struct */
	    ParsedData parsed = new ParsedData();
	    
	    if (new_data == null) {
	        parsed.data = null;
	    } else {
	        // The decrypted bytes are copied into a new array held by the returned ParsedData.
	        parsed.data = new byte[new_data.length];
	        for (int i = 0; i < new_data.length; i++) parsed.data[i] = new_data[i];
	    }
	    // Status is stored even on failure, so callers must check it first; data is null whenever
	    // it is non-zero.
	    parsed.status = status;
	    
	    return parsed;
	}
	    
	/************************************************************************************************/
	/*        MESSAGE_TO_GF2MATRIX                                                                  */
	/*                                                                                              */
	/* Converts a message retrieved from a file to a GF2 matrix. Any job of performing the          */
	/* deserialization of the file is delegated to the function "retrieve_data_mac".                */
	/************************************************************************************************/
	public static MzdMatrix message_to_gf2matrix(byte[] message) {

	    // There is no status and no length check: the message must hold a 44-byte header followed
	    // by nrows*ncols eight-byte words, otherwise ArrayIndexOutOfBoundsException is thrown, and
	    // a null message throws NullPointerException.
	    int nrows;
	    int ncols;
	    
	    int i,j;
	    int idx;
	    
	    /* Extract the Nrows, Ncols from the first 8 bytes of the serialized message. */
	    nrows = bytesToInt(message[0], message[1], message[2], message[3]);
	    // Bytes 0-3 and 4-7 hold the row and column counts, least significant byte first; bytes 02
	    // 00 00 00 give nrows 2.
	    ncols = bytesToInt(message[4], message[5], message[6], message[7]);
	    
	    // The counts go to the constructor and are then assigned again from the same values, and
	    // each header field below is assigned over whatever the constructor set.
	    MzdMatrix A = new MzdMatrix(nrows, ncols);
	    
	    A.nrows = nrows;
	    A.ncols = ncols;
	    
	    // Bytes 8-23 hold four more 32-bit little-endian fields, read in this fixed order.
	    A.width = bytesToInt(message[8], message[9], message[10], message[11]);
	    A.rowstride = bytesToInt(message[12], message[13], message[14], message[15]);
	    A.offset_vector = bytesToInt(message[16], message[17], message[18], message[19]);
	    A.row_offset = bytesToInt(message[20], message[21], message[22], message[23]);
	    
	    // Bytes 24-25 form a 16-bit value, while bytes 26 and 27 are stored as single signed bytes
	    // with no conversion.
	    A.offset = bytesToShort(message[24], message[25]);
	    A.flags = message[26];
	    A.blockrows_log = message[27];
	    
	    // Bytes 28-35 and 36-43 are two 64-bit little-endian masks, which end the 44-byte header.
	    A.high_bitmask = bytesToLong(message[28], message[29], message[30], message[31],
				   			   message[32], message[33], message[34], message[35]);
	    A.low_bitmask  = bytesToLong(message[36], message[37], message[38], message[39],
				   			   message[40], message[41], message[42], message[43]);
	    
	    // Word data starts right after the header.
	    idx = 44;
	    for (i = 0; i < nrows; i++) {
	        for (j = 0; j < ncols; j++) {
	        	
	        	// Words are stored row by row, ncols per row, each 8 bytes little-endian, so word
	        	// (i, j) starts at 44 + 8*(i*ncols + j); with ncols 3 the word at row 1, column 2
	        	// starts at 44 + 8*5 = 84.
	        	A.rows[i][j] = bytesToLong(message[idx],   message[idx+1], message[idx+2], message[idx+3],
	        							   message[idx+4], message[idx+5], message[idx+6], message[idx+7]);
	        	idx += 8;
	               
	        }   
	    }
	    // Exactly 44 + 8*nrows*ncols bytes are read; any bytes after that are ignored.
	    return A;
	}
	
	/**************************************************************************************************/
	/*        message_to_typeIA_input_sbox                                                            */
	/*                                                                                                */
	/* Converts a message stored in serialized binary format to an array 'A', removing the input     */
	/* S-box mask. Any job of performing the deserialization of the file is delegated to              */
	/* "retrieve_data_mac"                                                                            */
	/**************************************************************************************************/
	public static int message_to_typeIA_input_sbox(byte[] message, byte[][][][] A) {

	    // A must be allocated by the caller with room for 4 x 4 x 2 x 16 bytes; it is filled in
	    // place, and the return value is only a status.
	    int i, j, k, l;
	    int idx, idx_mask;
	    
	    /* check for general input errors */
	    if (message.length != 512) {
	        // 4*4*2*16 = 512 bytes exactly; on any other length the method returns before writing
	        // to A.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	    
	    /* copy the message to A */
	    idx = 0;
	    // idx_mask advances in step with idx, so message byte n is always combined with mask byte
	    // n, for n from 0 to 511.
	    idx_mask = 0;
	    for (i = 0; i < 4; i++) {
	        for (j = 0; j < 4; j++) {
	            for (k = 0; k < 2; k++) {
	                for (l = 0; l < 16; l++) {
	                    // The XOR is done on ints and cast back to byte. The last index varies
	                    // fastest, so A[i][j][k][l] takes byte ((i*4+j)*2+k)*16+l; A[1][2][1][3]
	                    // takes byte 13*16+3 = 211.
	                    A[i][j][k][l] = (byte)(message[idx] ^ inputSboxMask[idx_mask]);
	                    idx++;
	                    idx_mask++;
	                   
	                }
	            }
	        }
	    }
	       
	    return 0;
	}

	/**************************************************************************************************/
	/*        message_to_typeIAs                                                                      */
	/*                                                                                                */
	/* Converts a message stored in serialized binary format to an array 'A'.                         */
	/* Any job of performing the deserialization of the file is delegated to                          */
	/* "retrieve_data_mac"                                                                            */
	/**************************************************************************************************/
	public static int message_to_typeIAs(byte[] message, byte[][][][] A) { 
	   
	    // A must be allocated by the caller with room for 4 x 4 x 256 x 16 bytes; it is filled in
	    // place.
	    int i, j, k, l;
	    int idx;
	    
	    /* check for general input errors */
	    if (message.length != 65536) {
	        // 4*4*256*16 = 65536 bytes exactly; any other length returns 2100 with A untouched.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* copy the message to A */
	    idx = 0;
	    for (i = 0; i < 4; i++) {
	        for (j =0; j < 4; j++) {
	            for (k = 0; k < 256; k++) {
	                for (l = 0; l < 16; l++) {
	                    // The last index varies fastest, so A[i][j][k][l] =
	                    // message[((i*4+j)*256+k)*16+l]; A[0][1][2][3] takes byte 258*16+3 = 4131.
	                    A[i][j][k][l] = message[idx];
	                    idx++;
	                }
	            }
	        }
	    }
	    return 0;
	}

	/**************************************************************************************************/
	/*        message_to_typeIV_IAs                                                                   */
	/*                                                                                                */
	/* Converts a message stored in serialized binary format to an array 'A'.                         */
	/* Any job of performing the deserialization of the file is delegated to                          */
	/* "retrieve_data_mac"                                                                            */
	/**************************************************************************************************/
	public static int message_to_typeIV_IAs(byte[] message, byte[][][][][] A) {
	
	    // A must be allocated by the caller with room for 4 x 4 x 15 x 2 x 128 bytes; it is filled
	    // in place.
	    int i, j, k, l, p;
	    int idx;
	    
	    /* check for general input errors */
	    if (message.length != 61440) {
	        // 4*4*15*2*128 = 61440 bytes exactly; any other length returns 2100 with A untouched.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* copy the message to A */
	    idx = 0;
	    for (i = 0; i < 4; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 15; k++) {
	                for(l = 0; l < 2; l++) {
	                    for(p=0; p < 128; p++) {
	                        // Byte index is (((i*4+j)*15+k)*2+l)*128+p, so each k step spans 256
	                        // bytes and A[0][0][1][1][0] takes byte 3*128 = 384.
	                        A[i][j][k][l][p] = message[idx];
	                        idx++;
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIIs                                                                */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIIs(byte[] message, byte[][][][][] A) {
	   
	    // A must be allocated by the caller with room for 9 x 4 x 4 x 256 x 4 bytes; it is filled
	    // in place.
	    int i,j,k,l,p;
	    int idx;
	    
	    /* Check for general input errors. */
	    if (message.length != 147456) {
	        // 9*4*4*256*4 = 147456 bytes exactly; any other length returns 2100 with A untouched.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* Copy message to the array A */
	    idx = 0;
	    for (i = 0; i < 9; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 4; k++) {
	                for (l = 0; l < 256; l++) {
	                    for(p = 0; p < 4; p++) {
	                        // Byte index is (((i*4+j)*4+k)*256+l)*4+p, so each i spans 16384 bytes
	                        // and A[1][0][0][0][0] takes byte 16384.
	                        A[i][j][k][l][p] = message[idx];
	                        idx++;
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIV_IIs                                                             */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIV_IIs(byte[] message, byte[][][][][][] A) {
	    
	    // A must be allocated by the caller with room for 9 x 4 x 4 x 3 x 2 x 128 bytes; it is
	    // filled in place.
	    int i,j,k,l,m,p;
	    int idx;
	    
	    /* Check for general input errors. */
	    if (message.length != 110592) {
	        // 9*4*4*3*2*128 = 110592 bytes exactly; any other length returns 2100 with A
	        // untouched.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* Copy message to the array A */
	    idx = 0;
	    for (i = 0; i < 9; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 4; k++) {
	                for (l = 0; l < 3; l++) {
	                    for(m = 0; m < 2; m++) {
	                        for(p=0; p < 128; p++) {
	                            // Each (i, j, k) group spans 3*2*128 = 768 bytes and each i spans
	                            // 16*768 = 12288, so A[1][0][0][0][0][0] takes byte 12288.
	                            A[i][j][k][l][m][p] = message[idx];
	                            idx++;
	                        }
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIIIs                                                               */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIIIs(byte[] message, byte[][][][][] A) {
	   
	    // Same shape, size and byte order as message_to_typeIIs; A must be allocated by the caller
	    // as 9 x 4 x 4 x 256 x 4.
	    int i,j,k,l,p;
	    int idx;
	    
	    /* Check for general input errors. */
	    if (message.length != 147456) {
	        // Same 147456-byte requirement, from 9*4*4*256*4.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* Copy message to the array A */
	    idx = 0;
	    for (i = 0; i < 9; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 4; k++) {
	                for (l = 0; l < 256; l++) {
	                    for(p = 0; p < 4; p++) {
	                        // Byte index is (((i*4+j)*4+k)*256+l)*4+p, with p varying fastest.
	                        A[i][j][k][l][p] = message[idx];
	                        idx++;
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIV_IIIs                                                            */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIV_IIIs(byte[] message, byte[][][][][][] A) {
	    
	    // Same shape, size and byte order as message_to_typeIV_IIs; A must be allocated by the
	    // caller as 9 x 4 x 4 x 3 x 2 x 128.
	    int i,j,k,l,m,p;
	    int idx;
	    
	    /* Check for general input errors. */
	    if (message.length != 110592) {
	        // Same 110592-byte requirement, from 9*4*4*3*2*128.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* Copy message to the array A */
	    idx = 0;
	    for (i = 0; i < 9; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 4; k++) {
	                for (l = 0; l < 3; l++) {
	                    for(m = 0; m < 2; m++) {
	                        for(p=0; p < 128; p++) {
	                            // Each i spans 12288 bytes and each (l, m) pair 128 bytes, with p
	                            // varying fastest.
	                            A[i][j][k][l][m][p] = message[idx];
	                            idx++;
	                        }
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIBs                                                                */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIBs(byte[] message, byte[][][][] A) {
	    
	    // Same shape, size and byte order as message_to_typeIAs; A must be allocated by the caller
	    // as 4 x 4 x 256 x 16.
	    int i, j, k, l;
	    int idx;
	    
	    /* check for general input errors */
	    if (message.length != 65536) {
	        // Same 65536-byte requirement, from 4*4*256*16.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* copy the message to A */
	    idx = 0;
	    for (i = 0; i < 4; i++) {
	        for (j = 0; j < 4; j++) {
	            for (k = 0; k < 256; k++) {
	                for (l = 0; l < 16; l++) {
	                    // A[i][j][k][l] = message[((i*4+j)*256+k)*16+l], with l varying fastest.
	                    A[i][j][k][l] = message[idx];
	                    idx++;
	                }
	            }
	        }
	    }
	    return 0;
	}

	/********************************************************************************************/
	/*        message_to_typeIV_IBs                                                             */
	/*                                                                                          */
	/* Converts a message stored in serialized binary format to an array 'A'.                   */
	/* Any job of performing the deserialization of the file is delegated to                    */
	/* "retrieve_data_mac"                                                                      */
	/********************************************************************************************/
	public static int message_to_typeIV_IBs(byte[] message, byte[][][][][] A) {
	
	    // Same shape, size and byte order as message_to_typeIV_IAs; A must be allocated by the
	    // caller as 4 x 4 x 15 x 2 x 128.
	    int i, j, k, l, p;
	    int idx;
	    
	    /* check for general input errors */
	    if (message.length != 61440) {
	        // Same 61440-byte requirement, from 4*4*15*2*128.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	   
	    /* copy the message to A */
	    idx = 0;
	    for (i = 0; i < 4; i++) {
	        for (j = 0; j < 4; j++) {
	            for(k = 0; k < 15; k++) {
	                for(l = 0; l < 2; l++) {
	                    for(p=0; p < 128; p++) {
	                        // Byte index is (((i*4+j)*15+k)*2+l)*128+p, with p varying fastest.
	                        A[i][j][k][l][p] = message[idx];
	                        idx++;
	                    }
	                }
	            }
	        }
	    }
	    return 0;
	}

	/**************************************************************************************************/
	/*        message_to_typeIB_output_sbox_inv                                                       */
	/*                                                                                                */
	/* Converts a message stored in serialized binary format to an array 'A', removing the output    */
	/* S-box inverse mask. Any job of performing the deserialization of the file is delegated to      */
	/* "retrieve_data_mac"                                                                            */
	/**************************************************************************************************/
	public static int message_to_typeIB_output_sbox_inv(byte[] message, byte[][][][] A) {
	    
	    // Same 4 x 4 x 2 x 16 layout as message_to_typeIA_input_sbox, but combined with the output
	    // mask table; A must be allocated by the caller.
	    int i, j, k, l;
	    int idx, idx_mask;
	    
	    /* check for general input errors */
	    if (message.length != 512) {
	        // 512 bytes exactly; any other length returns 2100 before A is written.
	        return SERIAL_R_ERR_MSG_INVALID_LENGTH;
	    }
	    
	    /* copy the message to A */
	    idx = 0;
	    // As in the input variant, idx_mask always equals idx, so message byte n pairs with mask
	    // byte n.
	    idx_mask = 0;
	    for (i = 0; i < 4; i++) {
	        for (j = 0; j < 4; j++) {
	            for (k = 0; k < 2; k++) {
	                for (l = 0; l < 16; l++) {
	                    // A[i][j][k][l] is byte ((i*4+j)*2+k)*16+l of the message XORed with the
	                    // mask entry at that same position.
	                    A[i][j][k][l] = (byte)(message[idx] ^ outputSboxInvMask[idx_mask]);
	                    idx++;
	                    idx_mask++;
                   
	                }
	            }
	        }
	    }
	       
	    return 0;
	}

	/******************************************************************************************/
	/*        RETRIEVE_INITIAL_ENCODING                                                       */
	/*                                                                                        */
	/* Retrieves an initial encoding matrix from the file contents along with a status code. */
	/******************************************************************************************/
	public static MatrixResult retrieve_initial_encoding(String contents, String data_label, String mac_label) {
	   
		// The matrix is built only from data that passed the MAC check and was decrypted.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
		MatrixResult new_result = new MatrixResult();
		
	    // Only status 0 leads to a matrix; since message_to_gf2matrix has no length check, a
	    // decrypted message shorter than its own header claims throws instead of returning a
	    // status.
	    if (result.status == 0) {
	        new_result.matrix = message_to_gf2matrix(result.data);
	    } else {
	    	new_result.matrix = null;
	    }
	    // extra is always null from this method.
	    new_result.extra = null;
	    // The status is always the one from retrieve_data_mac, as matrix building reports none.
	    new_result.status = result.status;
	    
	    return new_result;    
	    
	}
	   
	/******************************************************************************************/
	/*        RETRIEVE_TYPEIA_INPUT_SBOX                                                      */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIA_input_sbox(String contents, String data_label, String mac_label,
										   byte[][][][] A) {
	   
		// On a parse failure A is left untouched and the retrieve_data_mac code is returned; on
		// success the converter's result, 0 or 2100, is returned.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIA_input_sbox(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIAS                                                                */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIAs(String contents, String data_label, String mac_label,
									byte[][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and the result is either the
		// parse code or the converter's 0 or 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
		
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIAs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIV_IAS                                                             */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIV_IAs(String contents, String data_label, String mac_label,
								   byte[][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 61440 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIV_IAs(result.data, A);
	    }
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIIS                                                                */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIIs(String contents, String data_label, String mac_label,
								byte[][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 147456 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIIs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIV_IIS                                                             */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIV_IIs(String contents, String data_label, String mac_label,
								   byte[][][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 110592 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIV_IIs(result.data, A);
	    }
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIIIS                                                               */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIIIs(String contents, String data_label, String mac_label,
								 byte[][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 147456 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIIIs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIV_IIIS                                                            */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIV_IIIs(String contents, String data_label, String mac_label,
									byte[][][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 110592 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIV_IIIs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIBS                                                                */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIBs(String contents, String data_label, String mac_label,
								byte[][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 65536 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIBs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIV_IBS                                                             */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIV_IBs(String contents, String data_label, String mac_label,
								   byte[][][][][] A) {
	   
		// Same pattern: A is written only when parsing succeeds, and a decrypted message other
		// than 61440 bytes gives 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIV_IBs(result.data, A);
	    } 
	    
	    return status;
	}

	/******************************************************************************************/
	/*        RETRIEVE_FINAL_DECODING                                                         */
	/*                                                                                        */
	/******************************************************************************************/
	public static MatrixResult retrieve_final_decoding(String contents, String data_label, String mac_label) {
	   
		// Same steps as retrieve_initial_encoding; only the labels the caller passes differ.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    MatrixResult new_result = new MatrixResult();
	    
	    if (result.status == 0) {
	    	// Built only on status 0, and like the initial encoding a message too short for its
	    	// header throws.
	    	new_result.matrix = message_to_gf2matrix(result.data);
	    } else {
	        new_result.matrix = null;
	    }
	    // extra is always null here too, and the status comes straight from retrieve_data_mac.
	    new_result.extra = null;
	    new_result.status = result.status;
	    
	    return new_result;
	}

	/******************************************************************************************/
	/*        RETRIEVE_TYPEIB_OUTPUT_SBOX_INV                                                 */
	/*                                                                                        */
	/******************************************************************************************/
	public static int retrieve_typeIB_output_sbox_inv(String contents, String data_label, String mac_label,
										   byte[][][][] A) {
	   
		// A is written only when parsing succeeds; a decrypted message other than 512 bytes gives
		// 2100.
		ParsedData result = retrieve_data_mac(contents, data_label, mac_label);
	    
	    int status = result.status;
	    if (status == 0) {
	        status = message_to_typeIB_output_sbox_inv(result.data, A);
	    } 
	    
	    return status;
	}
	
	/****************************************************************************************/
	/*        BYTES_TO_INT                                                                  */
	/*                                                                                      */
	/*		Converts a little endianness integer represented as a sequence of 4 bytes to    */
	/*	a 32 bit integer.                                                                   */
	/****************************************************************************************/
	public static int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
	    
	    // Each byte is masked with 0xff to undo sign extension and shifted into place from least
	    // significant; the shifted parts never overlap, so the additions act as bitwise OR. Bytes
	    // 34 12 00 00 give 0x1234 = 4660.
	    int ret = 0;
	    
	    ret += (byte1 & 0xff);
	    ret += (byte2 & 0xff) << 8;
	    ret += (byte3 & 0xff) << 16;
	    // A last byte of 0x80 or more sets the sign bit, so 01 00 00 80 gives -2147483647.
	    ret += (byte4 & 0xff) << 24;
	    
	    return ret;
	}
	    
	/****************************************************************************************/
	/*        BYTES_TO_LONG                                                                 */
	/*                                                                                      */
	/*		Converts a little endianness integer represented as a sequence of 8 bytes to    */
	/*	a 64 bit integer.                                                                   */
	/****************************************************************************************/
	public static long bytesToLong(byte byte1, byte byte2, byte byte3, byte byte4, 
			 					   byte byte5, byte byte6, byte byte7, byte byte8) {
	    
	    // Each masked byte is cast to long before shifting, because shifting an int by 32 or more
	    // would use only the low five bits of the shift count.
	    long ret = 0;
	    
	    ret += (long)(byte1 & 0xff);
	    ret += (long)(byte2 & 0xff) << 8;
	    ret += (long)(byte3 & 0xff) << 16;
	    ret += (long)(byte4 & 0xff) << 24;
	    ret += (long)(byte5 & 0xff) << 32;
	    ret += (long)(byte6 & 0xff) << 40;
	    ret += (long)(byte7 & 0xff) << 48;
	    // A last byte of 0x80 or more makes the result negative.
	    ret += (long)(byte8 & 0xff) << 56;
	    
	    return ret;
	}
	/****************************************************************************************/
	/*        BYTES_TO_SHORT                                                                */
	/*                                                                                      */
	/*		Converts a little endianness short represented as a sequence of 2 bytes to      */
	/*	a 16 bit integer.                                                                   */
	/****************************************************************************************/
	public static short bytesToShort(byte byte1, byte byte2) {
	    
	    // The shift produces an int, and the compound assignment narrows it back to short, so
	    // results of 0x8000 and up wrap negative: bytes 00 80 give -32768, while 34 12 give 4660.
	    short ret = 0;
	    
	    ret += (short)(byte1 & 0xff);
	    ret += (short)(byte2 & 0xff) << 8;
	    
	    return ret;
	}
	
	/*************************************************************************************/
	/* INPUT SBOX MASK TABLE                                                             */
	/*************************************************************************************/
	private static final byte[] inputSboxMask = new byte[512];
	
	/*************************************************************************************/
	/* OUTPUT SBOX INVERSE MASK TABLE                                                    */
	/*************************************************************************************/
	private static final byte[] outputSboxInvMask = new byte[512];

}
