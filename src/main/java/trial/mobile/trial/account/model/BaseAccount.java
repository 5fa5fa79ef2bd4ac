package trial.mobile.trial.account.model;

import java.io.Serializable;

/**
 * What every kind of TRIAL account has: its id on the server, its name and its e-mail, which is
 * also its login.
 */
public abstract class BaseAccount implements Serializable {
    int id;
    String name;
    String email;

    public String getName() {
        return name;
    }

    /**
     * The name the account is listed under on the device: its e-mail, unique for each type.
     */
    public String getDisplayName() {
        return email;
    }

    public String getEmail() {
        return email;
    }
}
