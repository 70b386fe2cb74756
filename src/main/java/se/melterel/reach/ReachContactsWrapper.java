package se.melterel.reach;

import java.util.List;

/**
 * Represents a number of contacts.
 *
 */
public class ReachContactsWrapper extends AbstractLogWrapper {

    /**
     * Both fields are null until set; contacts is stored as passed.
     */
    private List<ReachContact> contacts;
    private AccountMetaData accountMetaData;

    public List<ReachContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<ReachContact> contacts) {
        this.contacts = contacts;
    }

    public AccountMetaData getAccountMetaData() {
        return accountMetaData;
    }

    public void setAccountMetaData(AccountMetaData accountMetaData) {
        this.accountMetaData = accountMetaData;
    }
}
