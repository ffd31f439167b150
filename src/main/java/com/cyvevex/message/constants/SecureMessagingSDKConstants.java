package com.cyvevex.message.constants;

/**
 * Constants for the Secure Messaging SDK.
 */
public interface SecureMessagingSDKConstants {

    /** Index of code page Windows-1252. */
    int CODE_PAGE_INDEX_WINDOWS_1252 = 1;
    
    /** Index of code page Windows-1251. */
    int CODE_PAGE_INDEX_WINDOWS_1251 = 2;
    
    /** Index of code page Windows-1250. */
    int CODE_PAGE_INDEX_WINDOWS_1250 = 3;
    
    /** Transaction type messages. */
    int MESSAGE_TYPE_TRANSACTION = 0;
    
    /** Challenge type messages. */
    int MESSAGE_TYPE_CHALLENGE = 1;
    
    /** Free text type messages. */
    int MESSAGE_TYPE_FREE_TEXT = 2;

    /** Special char for formatted text color: default. */
    char FORMATTED_TEXT_COLOR_DEFAULT = ' ';
    
    /** Special char for formatted text color: black. */
    char FORMATTED_TEXT_COLOR_BLACK = 'K';
    
    /** Special char for formatted text color: blue. */
    char FORMATTED_TEXT_COLOR_BLUE = 'B';
    
    /** Special char for formatted text color: red. */
    char FORMATTED_TEXT_COLOR_RED = 'R';
    
    /** Special char for formatted text color: green. */
    char FORMATTED_TEXT_COLOR_GREEN = 'G';

    /** Special char for formatted text alignment: default. */
    char FORMATTED_TEXT_ALIGNMENT_DEFAULT = ' ';
    
    /** Special char for formatted text alignment: center. */
    char FORMATTED_TEXT_ALIGNMENT_CENTER = 'C';
    
    /** Special char for formatted text alignment: right. */
    char FORMATTED_TEXT_ALIGNMENT_RIGHT = 'D';
    
    /** Special char for formatted text alignment: left. */
    char FORMATTED_TEXT_ALIGNMENT_LEFT = 'L';

    /* Font table index */
    /** The font table index of Empty Char */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_EMPTY = -1;

    /** The font table index of ISO 8859-15. */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_ISO_8859_15 = 0;

    /** The font table index of Katakana. */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_KATAKANA = 1;

    /** The font table index of Central and Eastern European. */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_CENTRAL_AND_EAST_EUROPE = 2;

    /** The font table index of Greek. */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_GREEK = 3;

    /** The font table index of Turkish. */
    int FORMATTED_TEXT_FONT_TABLE_INDEX_TURKISH = 4;
    
    /** The maximum length for the message body. */
    int MESSAGE_BODY_MAXIMUM_LENGTH = 1024;
}
