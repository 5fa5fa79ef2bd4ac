/*
 * Holds a person's data while the sign-up wizard collects it. Form wraps a fresh Account together
 * with the password, and the static setters fill the fields that Form has no setter for.
 */
package trial.mobile.trial.account.model;

import android.location.Address;

import java.io.Serializable;
import java.util.Date;

/**
 * A personal account as the sign-up wizard fills it.
 */
public class Account extends BaseAccount {
    public String firstName;
    public String lastName;
    public Date birthday;
    public String sex;
    /**
     * This field is package-private, with only a setter here.
     */
    int age;
    /**
     * Address is Parcelable, not Serializable, so it is not kept when the account is serialized.
     */
    public transient Address address;

    public static void setBirthday(Account account, Date birthday) {
        account.birthday = birthday;
    }

    public static Date getBirthday(Account account) {
        return account.birthday;
    }

    public static void setAge(Account account, int age) {
        account.age = age;
    }

    public static void setSex(Account account, String sex) {
        account.sex = sex;
    }

    /**
     * Form is Serializable and keeps the password beside the account rather than inside it.
     */
    public static final class Form implements Serializable {
        public final Account account = new Account();
        public String password;

        public void setId(int id) {
            account.id = id;
        }

        public void setEmail(String email) {
            account.email = email;
        }

        /**
         * The first name also becomes the inherited name, so getName returns the first name.
         */
        public void setFirstName(String firstName) {
            account.firstName = firstName;
            account.name = firstName;
        }

        public void setLastName(String lastName) {
            account.lastName = lastName;
        }

        public void setAddress(Address address) {
            account.address = address;
        }
    }
}
