/*
 * A personal account with a last name, built through Builder, whose chained with-methods write
 * straight into the one instance exposed as account.
 */
package trial.mobile.trial.account.model;

/**
 * A personal account, as the login answers it.
 */
public class UserAccount extends BaseAccount {
    String lastName;

    public static final class Builder {
        /**
         * Each builder holds a single account, so calling a setter after reading account changes
         * that same object.
         */
        public final UserAccount account = new UserAccount();

        public Builder withId(int id) {
            account.id = id;
            return this;
        }

        public Builder withName(String name) {
            account.name = name;
            return this;
        }

        public Builder withLastName(String lastName) {
            account.lastName = lastName;
            return this;
        }

        public Builder withEmail(String email) {
            account.email = email;
            return this;
        }
    }
}
