/*
 * Checks SAP HANA connection details entered in a wizard step by opening a connection with the
 * trimmed server, port, user and password fields and closing it again at once. A failed connect or
 * any exception sets the validator's message and its Failed status. hasProbeWithSameConfiguration
 * separately looks in the probe config folder for a properties file already named after the
 * server's resolved host name or IP address. test accepts every configuration, and main resolves
 * one fixed host and prints its name and address.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.click.Context;
import org.apache.commons.lang3.StringUtils;

public class HanaConnectionValidator extends ProbeValidator implements Validatable {
    public HanaConnectionValidator(WizardData wizard, List<WizardRepetitiveStepData> repetitiveStepData, int step) {
        // Hands ProbeValidator the type key "SAPHANA" and a one-element field-name array holding
        // only ServerName.
        super(wizard, repetitiveStepData, step, "SAPHANA", new String[] { "ServerName" });
    }

    /**
     * Per-repetitive-step processing does nothing; all checking happens in the no-argument
     * process().
     */
    protected void process(WizardRepetitiveStepData data) throws InterruptedException {
    }

    protected void process() throws InterruptedException {
        Logger.log("Enetered HanaConnectionVerifier process()", new Object[0]);

        Locale locale = this.wizardData.getLocale();

        // Fields are trimmed before use, so spaces typed around a value in the wizard never reach
        // the connection.
        String hanaServerName = getFieldValue("ServerName").trim();
        String hanaPortNumber = getFieldValue("PortNumber".trim());
        String userName = getFieldValue("UserName").trim();
        String password = getFieldValue("Password").trim();
        StringBuilder errorMsg = new StringBuilder();
        HanaConnection hanaServer;
        // Only server, port and user are logged; the password is kept out of the log.
        Logger.log("  serverName = %s", new Object[] { hanaServerName });
        Logger.log("  hanaPortNumber = %s", new Object[] { hanaPortNumber });
        Logger.log("  userName = %s", new Object[] { userName });

        String errMessage = "";
        try {
            hanaServer = new HanaConnection(hanaServerName, hanaPortNumber, userName, password);
            // A null from connect() counts as failure. On success the connection is closed
            // straight away because it was opened only to prove the details work.
            if (hanaServer.connect() == null) {
                errMessage = "Authentication failed";
                Logger.log(LogLevel.ERROR, "Failed to connect to Hana system", new Object[0]);
            } else {
                hanaServer.disconnect();
                Logger.log(LogLevel.INFO, " Connection verified successfully", new Object[0]);
            }
        } catch (Exception ex) {
            errMessage = ex.getMessage();
            Logger.trace(ex, "Exception occur", new Object[0]);
        }

        // Only a non-empty error message changes message and status; on success neither field is
        // touched here.
        if (!StringUtils.isEmpty(errMessage)) {
            errorMsg.append(errMessage);

            if (errorMsg.length() == 0) {
                errorMsg.append(AppMessages.get(locale, "PADUR_UNKONWN_ERROR", new Object[0]));
            }

            this.message = errorMsg.toString();
            this.status = ValidatorStatusEnum.Failed;
            return;
        }
    }

    /**
     * Accepts every configuration without inspecting it.
     */
    public boolean test(ProbeConfig probeConfig, StringBuilder errMsg, Context ctx) {
        return true;
    }

    /**
     * Returns true when SAPHANA_<customer>_<host>.properties exists in the probe config folder,
     * trying the resolved host name first and then the IP address. A lookup or file error is
     * logged and yields false.
     */
    public boolean hasProbeWithSameConfiguration() {
        String serverName = getFieldValue("ServerName");
        InetAddress address;
        try {
            String customerName = AppConfigHolder.getInstance().getProperty("CustomerName");
            // For an entry like "srv01\inst", the regex "\\\\" matches one literal backslash, so
            // only "srv01" is passed to the DNS lookup.
            if (serverName.contains("\\")) {
                serverName = serverName.split("\\\\")[0];
            }
            address = InetAddress.getByName(serverName);

            String hostName = address.getHostName();
            String IP = address.getHostAddress();

            if (ProbeFileUtils.getFile(new String[] { ProbeFileUtils.getProbeConfigFolder().getAbsolutePath(),
                    "SAPHANA_" + customerName + "_" + hostName + ".properties" }).exists()) {
                return true;
            }

            return ProbeFileUtils.getFile(new String[] { ProbeFileUtils.getProbeConfigFolder().getAbsolutePath(),
                    "SAPHANA_" + customerName + "_" + IP + ".properties" }).exists();
        } catch (Exception e) {
            Logger.trace(e, "Exception occur", new Object[0]);
        }

        return false;
    }

    public static void main(String[] args) {
        try {
            InetAddress address = InetAddress.getByName("hana-test-host.example");
            String name = address.getHostName();
            String IP = address.getHostAddress();
            System.out.println("Hostname " + name);
            System.out.println("Ip address " + IP);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
}
