/*
 * Lets the user pick which kind of account to create, offering only the types allowed by the
 * LoginCustomization it receives, then passes the created account's result back to whoever started
 * it. The customization comes from the starting intent on first launch and from the saved bundle
 * after recreation. onSaveInstanceState saves it again so both paths find it.
 */
package trial.mobile.trial.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import com.lorvovel.mobile.vhc.R;

public class SignUp extends AppCompatActivity {
    private LoginCustomization customization;
    private SignUpMarker signUpMarker;

    public SignUp() {
        /* Usa a interface caso a atividade a implemente */
        try {
            // The cast succeeds only when a subclass implements SignUpMarker; otherwise the
            // exception is caught and the field stays null.
            signUpMarker = (SignUpMarker) this;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void chooseAccount(View v) {
        int viewId = v.getId();
        // Request codes 0 and 1 tell the two creation screens apart; any other view id starts
        // nothing, yet the transition still runs.
        if (viewId == R.id.create_personal_account)
            startActivityForResult(new Intent(this, CreatePersonalAccount.class), 0);
        else if (viewId == R.id.create_institution_account) {
            startActivityForResult(new Intent(this, CreateInstitutionalAccount.class), 1);
        }
        overridePendingTransition(R.anim.appear_left, R.anim.disappear_left);
    }

    public void knowMore(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is passed back unchanged and this screen closes; a cancelled creation
        // leaves the chooser open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        if (savedInstanceState == null) {
            if (getIntent() != null)
                customization = (LoginCustomization) getIntent().getSerializableExtra(LoginCustomization.class.getName());
        } else
            customization = (LoginCustomization) savedInstanceState.getSerializable(LoginCustomization.class.getName());

        final LinearLayout accountTypes = (LinearLayout) findViewById(R.id.choose_account);
        // The customization must be non-null here, so the starting intent has to carry it under
        // the class name key.
        final List<String> allowedAccounts = Arrays.asList(customization.accountTypes);

        /* Remover opção de conta pessoal */
        if (!allowedAccounts.contains("user"))
            accountTypes.removeView(accountTypes.findViewById(R.id.create_personal_account));

        /* Remover opção de conta de instituição */
        if (!allowedAccounts.contains("institution"))
            accountTypes.removeView(accountTypes.findViewById(R.id.create_institution_account));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home closes the screen, and the item is still handed to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(LoginCustomization.class.getName(), customization);
    }

    /**
     * Interface que a atividade de cadastro pode implementar
     */
    public interface SignUpMarker {
    }
}
