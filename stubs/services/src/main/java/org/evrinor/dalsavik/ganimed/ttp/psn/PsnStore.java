// Stand-in for the pseudonym service (outside product, see README "Stand-ins"): the in-memory
// store behind PSNManagerBean and DomainManagerBean.
package org.evrinor.dalsavik.ganimed.ttp.psn;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.PSNDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidPSNException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Domains and their value/pseudonym pairs, shared by all beans of the class loader. A pseudonym is
 * PSN_PREFIX + PSN_LENGTH characters of the alphabet (+ one check character when the domain names
 * a check digit class). The alphabet is the property ALPHABET, else the domain's alphabet, else
 * the digits. Start-up domains come from the properties file named by the system property
 * {@value #SEED_PROPERTY}, one line a domain: {@code name=KEY=VALUE;KEY=VALUE...}.
 */
public class PsnStore {

	public static final String SEED_PROPERTY = "psn.domains";

	private static final Logger logger = LoggerFactory.getLogger(PsnStore.class);
	private static PsnStore instance;

	/**
	 * Domains and their pairs live only in these maps, so they are lost when the JVM stops, and
	 * each class loader holds its own set; the pseudonym service itself keeps them in its
	 * database.
	 */
	private final Map<String, Domain> domains = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();

	public static synchronized PsnStore get() {
		if (instance == null) {
			instance = new PsnStore();
			String seed = System.getProperty(SEED_PROPERTY);
			if (seed != null) {
				instance.load(seed);
			}
		}
		return instance;
	}

	private void load(String file) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		for (String name : p.stringPropertyNames()) {
			DomainDTO dto = new DomainDTO();
			dto.setDomain(name);
			dto.setProperties(p.getProperty(name));
			try {
				addDomain(dto);
			} catch (InvalidParameterException e) {
				throw new IllegalStateException(e);
			}
		}
		logger.info("{} domains read from {}", p.size(), file);
	}

	public synchronized void addDomain(DomainDTO dto) throws InvalidParameterException {
		if (dto.getDomain() == null || dto.getDomain().isEmpty()) {
			throw new InvalidParameterException("domain name missing");
		}
		if (domains.containsKey(dto.getDomain())) {
			throw new InvalidParameterException("domain " + dto.getDomain() + " exists already");
		}
		Domain d = new Domain(dto);
		domains.put(dto.getDomain(), d);
		logger.info("domain {} added: prefix '{}', length {}, alphabet '{}'", dto.getDomain(), d.prefix, d.length, d.alphabet);
	}

	public synchronized DomainDTO getDomain(String name) throws UnknownDomainException {
		return domain(name).dto;
	}

	public synchronized List<DomainDTO> getDomainsForPrefix(String prefix) {
		List<DomainDTO> result = new ArrayList<>();
		for (Domain d : domains.values()) {
			if (d.prefix.equals(prefix)) {
				result.add(d.dto);
			}
		}
		return result;
	}

	public synchronized List<PSNDTO> listPseudonyms(String name) throws UnknownDomainException {
		List<PSNDTO> result = new ArrayList<>();
		for (Map.Entry<String, String> e : domain(name).psnByValue.entrySet()) {
			result.add(new PSNDTO(name, e.getKey(), e.getValue()));
		}
		return result;
	}

	public synchronized String getOrCreatePseudonym(String value, String name) throws UnknownDomainException {
		Domain d = domain(name);
		String psn = d.psnByValue.get(value);
		if (psn == null) {
			do {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < d.length; i++) {
					body.append(d.alphabet.charAt(random.nextInt(d.alphabet.length())));
				}
				psn = d.prefix + body + (d.checkDigit ? String.valueOf(d.checkChar(body)) : "");
			} while (d.valueByPsn.containsKey(psn));
			d.put(value, psn);
		}
		return psn;
	}

	public synchronized String getPseudonym(String value, String name) throws UnknownValueException, UnknownDomainException {
		String psn = domain(name).psnByValue.get(value);
		if (psn == null) {
			throw new UnknownValueException("value " + value + " has no pseudonym in domain " + name);
		}
		return psn;
	}

	public synchronized String getValue(String psn, String name) throws InvalidPSNException, PSNNotFoundException, UnknownDomainException {
		Domain d = domain(name);
		String value = d.valueByPsn.get(psn);
		if (value == null) {
			d.validate(psn);
			throw new PSNNotFoundException("pseudonym " + psn + " not found in domain " + name);
		}
		return value;
	}

	public synchronized void validate(String psn, String name) throws InvalidPSNException, UnknownDomainException {
		domain(name).validate(psn);
	}

	public synchronized void remove(String value, String name) throws UnknownValueException, UnknownDomainException {
		Domain d = domain(name);
		String psn = d.psnByValue.remove(value);
		if (psn == null) {
			throw new UnknownValueException("value " + value + " has no pseudonym in domain " + name);
		}
		d.valueByPsn.remove(psn);
	}

	public synchronized void insertPairs(Map<String, String> pairs, String name) throws InvalidPSNException, UnknownDomainException {
		Domain d = domain(name);
		Map<String, String> seen = new HashMap<>();
		for (Map.Entry<String, String> e : pairs.entrySet()) {
			String storedPsn = d.psnByValue.get(e.getKey());
			String storedValue = d.valueByPsn.get(e.getValue());
			String otherValue = seen.put(e.getValue(), e.getKey());
			if ((storedPsn != null && !storedPsn.equals(e.getValue())) || (storedValue != null && !storedValue.equals(e.getKey()))
					|| otherValue != null) {
				throw new InvalidPSNException("pair " + e.getKey() + " -> " + e.getValue() + " contradicts a stored pair in domain " + name);
			}
		}
		for (Map.Entry<String, String> e : pairs.entrySet()) {
			d.put(e.getKey(), e.getValue());
		}
	}

	private Domain domain(String name) throws UnknownDomainException {
		Domain d = domains.get(name);
		if (d == null) {
			throw new UnknownDomainException("unknown domain " + name);
		}
		return d;
	}

	private static class Domain {
		final DomainDTO dto;
		final String prefix;
		final int length;
		final String alphabet;
		final boolean checkDigit;
		final Map<String, String> psnByValue = new LinkedHashMap<>();
		final Map<String, String> valueByPsn = new HashMap<>();

		Domain(DomainDTO dto) {
			this.dto = dto;
			// entries without '=' (e.g. a leading "null") are skipped; the last entry of a key wins
			Map<String, String> props = new HashMap<>();
			if (dto.getProperties() != null) {
				for (String entry : dto.getProperties().split(";")) {
					int eq = entry.indexOf('=');
					if (eq > 0) {
						props.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
					}
				}
			}
			this.prefix = props.getOrDefault("PSN_PREFIX", "");
			this.length = Integer.parseInt(props.getOrDefault("PSN_LENGTH", "8"));
			// The domain's alphabet field is used here as the literal characters of the
			// pseudonyms, whereas the pseudonym service reads that field as the name of an
			// alphabet class.
			String a = props.containsKey("ALPHABET") ? props.get("ALPHABET") : dto.getAlphabet();
			this.alphabet = a == null || a.isEmpty() ? "0123456789" : a;
			// Any non-empty check digit class turns on the same weighted-sum character of
			// checkChar, and the class it names is never loaded; the pseudonym service computes
			// the check character with that named class instead.
			this.checkDigit = dto.getCheckDigitClass() != null && !dto.getCheckDigitClass().isEmpty();
		}

		void put(String value, String psn) {
			psnByValue.put(value, psn);
			valueByPsn.put(psn, value);
		}

		/** weighted sum of the alphabet positions, modulo the alphabet size */
		char checkChar(CharSequence body) {
			int sum = 0;
			for (int i = 0; i < body.length(); i++) {
				sum += (i % 2 == 0 ? 3 : 1) * alphabet.indexOf(body.charAt(i));
			}
			return alphabet.charAt(sum % alphabet.length());
		}

		void validate(String psn) throws InvalidPSNException {
			int total = prefix.length() + length + (checkDigit ? 1 : 0);
			if (psn == null || !psn.startsWith(prefix) || psn.length() != total) {
				throw new InvalidPSNException("pseudonym " + psn + " has not the form of domain " + dto.getDomain());
			}
			String body = psn.substring(prefix.length(), prefix.length() + length);
			for (char c : body.toCharArray()) {
				if (alphabet.indexOf(c) < 0) {
					throw new InvalidPSNException("pseudonym " + psn + " has a character outside the alphabet of domain " + dto.getDomain());
				}
			}
			if (checkDigit && psn.charAt(total - 1) != checkChar(body)) {
				throw new InvalidPSNException("pseudonym " + psn + " has a wrong check character");
			}
		}
	}
}
