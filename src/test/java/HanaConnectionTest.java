/*
 * Checks that HanaConnection and the setup wizard's ProbeConfigWizardAction accept only the right
 * credentials. It also checks that the wizard refuses a server whose probe file already exists in
 * the probe configuration folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Connecting to the stand-in HANA system, directly and through the setup wizard.
public class HanaConnectionTest {

	/**
	 * A fresh folder for each test, so a probe file created by one test cannot make the wizard
	 * refuse in another.
	 */
	@Rule
	public TemporaryFolder probeConfigFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		// The customer name is expected to appear in probe file names, as in the file that
		// wizardRefusesAServerThatHasAProbe creates.
		System.setProperty("CustomerName", "Test");
		System.setProperty("probe.config.folder", probeConfigFolder.getRoot().getPath());
	}

	private static WizardData newProbe(String password) {
		return new WizardData(Locale.ENGLISH, null,
				Map.of("ServerName", "localhost", "PortNumber", "30015", "UserName", "SYSTEM", "Password", password));
	}

	@Test
	public void connectsOnlyWithTheRightPassword() {
		// HanaConnection takes the password as typed, not encrypted. On failure, connect returns
		// null rather than throwing.
		HanaConnection right = new HanaConnection("localhost", "30015", "SYSTEM", "PASSWORD_PLACEHOLDER");
		assertNotNull(right.connect());
		right.disconnect();
		assertNull(new HanaConnection("localhost", "30015", "SYSTEM", "wrong").connect());
	}

	@Test
	public void wizardChecksTheCredentials() throws Exception {
		WizardData right = newProbe("PASSWORD_PLACEHOLDER");
		// process reports success at once and leaves the credential check to a validator thread;
		// join waits for that thread before its status is read.
		assertTrue(new ProbeConfigWizardAction(right).process(Locale.ENGLISH).getStatus());
		right.getValidator().join();
		assertEquals(ValidatorStatusEnum.Passed, right.getValidator().getStatus());

		WizardData wrong = newProbe("wrong");
		new ProbeConfigWizardAction(wrong).process(Locale.ENGLISH);
		wrong.getValidator().join();
		assertEquals(ValidatorStatusEnum.Failed, wrong.getValidator().getStatus());
		assertEquals("Authentication failed", wrong.getValidator().getMessage());
	}

	@Test
	public void wizardRefusesAServerThatHasAProbe() throws Exception {
		// An empty file under the expected name is enough for the wizard to refuse before any
		// validator is created.
		probeConfigFolder.newFile("SAPHANA_Test_localhost.properties");
		WizardData data = newProbe("PASSWORD_PLACEHOLDER");
		WizardActionResult result = new ProbeConfigWizardAction(data).process(Locale.ENGLISH);
		assertFalse(result.getStatus());
		assertEquals("A probe with the same details is already found.", result.getMessage());
		assertNull(data.getValidator());
	}
}
