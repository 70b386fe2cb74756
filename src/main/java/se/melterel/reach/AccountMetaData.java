package se.melterel.reach;

import java.util.List;

public class AccountMetaData {

    /**
     * Both lists are stored as passed, not copied, and stay null until their setters run.
     */
    private List<String> accountTypeNames;
    private List<String> accountTypeIcons;

    public List<String> getAccountTypeNames() {
        return accountTypeNames;
    }

    public void setAccountTypeNames(List<String> accountTypeNames) {
        this.accountTypeNames = accountTypeNames;
    }

    public List<String> getAccountTypeIcons() {
        return accountTypeIcons;
    }

    public void setAccountTypeIcons(List<String> accountTypeIcons) {
        this.accountTypeIcons = accountTypeIcons;
    }
}
