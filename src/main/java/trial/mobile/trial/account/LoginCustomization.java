/*
 * Holds the serializable settings that shape the login screen, filled only through Builder. The
 * builder creates one instance up front, and each with* call writes a field on it and returns the
 * builder for chaining. build hands back that same instance.
 */
package trial.mobile.trial.account;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvovel.mobile.vhc.R;

import java.io.Serializable;

public class LoginCustomization implements Serializable {
	/**
	 * Defaults to all three types, so a customization built without withAccountTypes keeps every
	 * account option.
	 */
	String[] accountTypes = new String[]{"user", "institution", "government"};
	String institutionName;
	String smallText;
	String subAccount;
	private int logoRes;
	ImageView.ScaleType logoScaleType;
	private int centerLogoRes;

	private LoginCustomization() {}

	public static Drawable createPlaceholder() {
		return new BitmapDrawable();
	}

	public static final class Builder {
		LoginCustomization config;

		{
			config = new LoginCustomization();
		}

		public final Builder withCenterLogo() {
			config.centerLogoRes = R.drawable.ic_launcher;
			config.logoScaleType = ImageView.ScaleType.CENTER_INSIDE;
			return this;
		}

		public final Builder withSubAccount(String subAccountRequest) {
			config.subAccount = subAccountRequest;
			return this;
		}

		public final Builder withAccountTypes(String[] accountTypes) {
			config.accountTypes = accountTypes;
			return this;
		}

		public final Builder withLogo() {
			config.logoRes = R.drawable.ic_launcher;
			return this;
		}

		public final Builder withInstitutionName(String institutionName) {
			config.institutionName = institutionName;
			return this;
		}

		public final LoginCustomization build() {
			// No copy is made, so later builder calls still change the returned object.
			return config;
		}
	}
}
