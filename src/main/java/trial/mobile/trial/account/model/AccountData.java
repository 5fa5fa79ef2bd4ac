package trial.mobile.trial.account.model;

import android.content.Context;
import android.widget.ImageView;

import trial.mobile.trial.R;

/**
 * An institution account. Stored with Gson in the device account's user data under "account".
 */
public class AccountData extends BaseAccount {
    public String cnpj = "";
    /**
     * The registry's answer for the CNPJ, Base64-encoded JSON.
     */
    public String infos;
    public String institutionName = "";

    public static void setInfos(AccountData data, String infos) {
        data.infos = infos;
    }

    public String getTitle() {
        return institutionName != null && !institutionName.equals("") ? institutionName : name;
    }

    public int getInstitutionId() {
        return id;
    }

    public String getLogin() {
        return email;
    }

    /**
     * Institutions have no photo of their own yet, so the app's logo stands in, at most the size
     * given.
     */
    public void loadPhoto(Context context, ImageView view, int width, int height) {
        view.setAdjustViewBounds(true);
        view.setMaxWidth(width);
        view.setMaxHeight(height);
        view.setImageResource(R.drawable.ic_launcher);
    }

    public static final class AccountForm {
        public final AccountData account = new AccountData();
        public String password;

        public AccountForm withId(int id) {
            account.id = id;
            return this;
        }

        public AccountForm withName(String name) {
            account.name = name;
            return this;
        }

        public AccountForm withEmail(String email) {
            account.email = email;
            return this;
        }

        public void setId(int id) {
            account.id = id;
        }

        public void setCnpj(String cnpj) {
            account.cnpj = cnpj;
        }

        public void setLogin(String login) {
            account.email = login;
        }

        public void setInstitutionName(String institutionName) {
            account.institutionName = institutionName;
            account.name = institutionName;
        }
    }
}
