/*
 * Fills character arrays at random positions: it finds a zero-valued (empty) slot, picks a random
 * character from a source set and writes it there. All randomness comes from the caller's Random,
 * so a seeded generator makes the choices repeatable.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomChars {

	private RandomChars() {
	}

	/*
		IllegalArgument if random source char buffer null or empty
		-1 if no empty slot
	 */

	public static int randomEmptyIndex(Random randomGenerator, char []data) {
		if(data == null || data.length == 0) {
			throw new IllegalArgumentException("Null or Empty source array");
		}
		int dataSize = data.length;  
		// Collects the indices of every slot that still holds '\0'.
		List<Integer> emptyIndexes = new ArrayList<Integer>();
		for(int i=0; i< dataSize; i++) {
			if(data[i] == 0) {
				emptyIndexes.add(i);
			}
		}
		if (emptyIndexes.size() == 0) {
			return -1;
		}
		// For data {'a',0,'b',0}, the list is [1,3] and nextInt(2) chooses between them with equal
		// odds.
		return emptyIndexes.get(randomGenerator.nextInt(emptyIndexes.size()));
	}


	public static void fillRandomEmptySlot(Random randomGenerator, char []data, String source) {
		/*
		 * Check params
		 */
		if(data == null || data.length == 0) {
			throw new IllegalArgumentException("Null or Empty source array");
		}
		if(source == null || source.length() == 0) {
			throw new IllegalArgumentException("Null or Empty source String");			
		}
		// When no slot is empty, the call returns without changing data.
		int index = randomEmptyIndex(randomGenerator, data);
		if(index == -1) {
			return;
		}
		char c = randomChar(randomGenerator, source.toCharArray());
		// Writes the chosen character into the slot at the selected index.
		Array.setChar(data, index, c);		
	}

	
	/*
		IllegalArgument if random source char buffer null or empty
	 */

	public static char randomChar(Random randomGenerator, char []source) {
		if(source == null || source.length == 0) {
			throw new IllegalArgumentException("Null or Empty source array");
		}
		return source[randomGenerator.nextInt(source.length)];
	}
	
	
}
