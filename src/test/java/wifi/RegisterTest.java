/*
 * Registers a new account through the screens: from the login screen to the country list, whose
 * pick comes back as a result, then to the register form with an SMS code taken from the maker
 * server, then back to login, which opens the main screen. The screens are built separately, so
 * results are handed over by hand with receiveResult, using the very intent the login screen
 * started. The final checks are that the cloud account is the new phone number and that the home
 * list shows a count of 0.
 */
package wifi;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTCloud;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import alterio.MainActivity;
import alterio.accountInfo.MyLoginActivity;
import alterio.accountInfo.MyRegisterActivity;
import alterio.accountInfo.SelectCountryListActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends WifiJobTest {

    @Test
    public void newAccountInAChosenCountryLogsInToTheHomeScreen() throws Exception {
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        Intent toCountry = shadowOf(login).getNextStartedActivity();
        SelectCountryListActivity country = start(SelectCountryListActivity.class, toCountry);
        ListView list = country.findViewById(R.id.lvCountry);
        // The country list fills asynchronously; position 1 is clicked, so more than one row must
        // be present first.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        String chosen = list.getItemAtPosition(1).toString();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(777, shadowOf(country).getResultCode());
        // The country screen's result 777 is passed to the login screen with no data intent.
        shadowOf(login).receiveResult(toCountry, 777, null);

        Intent toRegister = shadowOf(login).getNextStartedActivity();
        MyRegisterActivity register = start(MyRegisterActivity.class, toRegister);
        String area = DemoApplication.getInstance().getValueBySharedPreferences("SELECT_AREA_INFO");
        // The stored SELECT_AREA_INFO value must be the start of the chosen row's text, and the
        // register screen must show exactly that value.
        assertEquals(chosen.substring(0, area.length()), area);
        assertEquals(area, ((TextView) register.findViewById(R.id.tvCountry)).getText().toString());
        ((EditText) register.findViewById(R.id.edPhone)).setText("13800000001");
        register.findViewById(R.id.tvGetCode).performClick();
        // The code request reaches the server from another thread, so the test waits until the
        // server holds a code for this number.
        waitFor(() -> server.smsCode("13800000001") != null);
        ((EditText) register.findViewById(R.id.edCode)).setText(server.smsCode("13800000001"));
        ((EditText) register.findViewById(R.id.edPwd)).setText("secret123");
        ((EditText) register.findViewById(R.id.edAgainPwd)).setText("secret123");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        assertEquals(888, shadowOf(register).getResultCode());
        // Unlike the country step, the register screen's result intent is passed along, so login
        // receives whatever data the register screen put in it.
        shadowOf(login).receiveResult(toRegister, 888, shadowOf(register).getResultIntent());

        MainActivity main = start(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("13800000001", IoTCloud.get().account());
        waitFor(() -> main.findViewById(R.id.listview) != null && main.findViewById(R.id.listview).isShown());
        assertEquals("0", ((TextView) main.findViewById(R.id.tvAddSum)).getText().toString());
    }
}
