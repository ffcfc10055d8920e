/*
 * Validates the wizard's probe settings. A connection validator built from the wizard data first
 * checks for an existing probe with the same configuration, failing with a localized message
 * unless the wizard already holds a probe config. Otherwise the validator is stored on the wizard
 * data and started, and success is returned.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

/**
 *         This class is used for validate the configurations
 */
public class ProbeConfigWizardAction extends WizardAction {

	public ProbeConfigWizardAction(WizardData wizardData) {
		super(wizardData);
	}

	@Override
	public WizardActionResult process(Locale locale) {

		WizardActionResult wizardActionResult = new WizardActionResult();

		// validate probe parameters
		HanaConnectionValidator pv = new HanaConnectionValidator(wizardData,
				null, 1);
		boolean sameProbeInstanceDefinitionFound = pv
				.hasProbeWithSameConfiguration();
		// A duplicate is rejected only when getProbeConfig() is null; if a config is present, the
		// match is ignored.
		if (sameProbeInstanceDefinitionFound
				&& wizardData.getProbeConfig() == null) {
			wizardActionResult
					.setMessage(AppMessages
							.get(locale,
									"PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
			wizardActionResult.setStatus(false);
			return wizardActionResult;
		}

		wizardData.setValidator(pv);

		pv.start();

		// Status is set to true without reading any result from pv after start().
		wizardActionResult.setStatus(true);

		return wizardActionResult;
	}
}
