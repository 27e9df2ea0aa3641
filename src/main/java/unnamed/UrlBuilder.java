package unnamed;

import android.net.Uri;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

public class UrlBuilder {

  /**
   * Appends the three shared query parameters: serial number and pass from the application state,
   * then the caller's email. Parameter names come from localized string resources, and Uri.Builder
   * encodes each value.
   */
  public static void appendCommonParams(BaseActivity act, Uri.Builder uriBuilder, String email){
    ApplicationState appState = ColorcatchApplication.getInstance().applicationState;
    String serialNo = appState.getColorcatchSN();
    String pass = appState.getColorcatchPass();

    uriBuilder.appendQueryParameter(act.getLocalizedString(R.string.url_colorcatch_sn), serialNo)
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_pass), pass)
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_iphone), email);
  }

  /**
   * Returns a new builder on each call with scheme, authority and two fixed path segments, so
   * callers can append their own endpoint path without affecting one another.
   */
  public static Uri.Builder newBaseUrlBuilder(BaseActivity act){
    return new Uri.Builder()
      .scheme(act.getLocalizedString(R.string.url_scheme))
      .encodedAuthority(act.getLocalizedString(R.string.url_authority))
      .appendPath(act.getLocalizedString(R.string.url_renrito))
      .appendPath(act.getLocalizedString(R.string.url_webservice));
  }

  /**
   * builds the url for the check_iphone webservice call.
   * @param act the activity to construct this url from
   * @param email the email
   * @return the correctly escaped url to the webservice
   */
  public static String buildCheckIphoneUrl(BaseActivity act, String email){

    Uri.Builder builder = newBaseUrlBuilder(act);
    builder.appendPath(act.getLocalizedString(R.string.url_check_iphone));
    // The common parameters come after the endpoint segment; both webservice URLs built from
    // appState share them.
    appendCommonParams(act, builder, email);

    return builder.build().toString();
  }

  /**
   * builds the url for the update_iphone webservice call.
   *
   * @param act the activity to construct this url
   * @param version the nuancier version
   * @param email the email
   * @return the correctly escaped url to the webservice
   */
  public static String buildUpdateIphoneUrl(BaseActivity act, String version, String email){
    Uri.Builder builder = newBaseUrlBuilder(act);
    builder.appendPath(act.getLocalizedString(R.string.url_update_iphone));
    appendCommonParams(act, builder, email);

    // For example, "v2.3-beta" becomes "2.3" and "42UL" stays "42UL" (U: colours, L: logo to update).
    // A version with none of these becomes "", and the parameter is still sent, with an empty value.
    String nuancier = version.replaceAll("[^\\d.UL]", ""); // keep only digits, dots and the U/L flags
    builder.appendQueryParameter(act.getLocalizedString(R.string.url_param_nuancier), nuancier);

    return builder.build().toString();
  }

  /**
   * builds the url for the check_code webservice call.
   * @param act the activity to construct this url from
   * @param code the code
   * @param pass the pass
   * @param device the device
   * @return the correctly escaped url to the webservice
   */
  public static String buildCheckCodeUrl(BaseActivity act, String code, String pass, String device){
    // Here the pass is the caller's argument, not the application state's. The app id and endpoint
    // path come from getString, not getLocalizedString.
    String app = act.getString(R.string.websv_app_id);
    Uri.Builder b = newBaseUrlBuilder(act).appendPath(act.getString(R.string.websv_check_code_url))
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_code), code)
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_pass), pass)
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_device), device)
      .appendQueryParameter(act.getLocalizedString(R.string.url_param_app), app);

    return b.build().toString();
  }

}
