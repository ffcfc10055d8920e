import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Stand-in for the probe platform (the host that loads this plug-in): its password cipher,
// here plain Base64; a value that isn't Base64 throws.
public class PasswordCipher {

	public static String decrypt(String encrypted) {
		return new String(Base64.getDecoder().decode(encrypted), StandardCharsets.UTF_8);
	}
}
