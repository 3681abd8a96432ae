/*
 * Keys for entries in the SystemSettings store; Cryptography reads the AES key and IV through
 * them.
 */
package be.jalrato.athena.app.core.enums;

import be.jalrato.athena.framework.core.database.settings.Key;

public enum SystemSetting implements Key {

    BOOKSHELF_LAYOUT,
    LAST_ACTIVE_PUBLICATION,
    AES_IV,
    AES_KEY,
    API_KEY,
    CLIENT_SECRET,
    FIRST_LAUNCH
}
