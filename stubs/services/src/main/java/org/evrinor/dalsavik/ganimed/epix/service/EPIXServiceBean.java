// Stand-in for the patient index (outside product, see README "Stand-ins"): an in-memory index,
// as EJB and plain class.
package org.evrinor.dalsavik.ganimed.epix.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.ejb.Local;
import javax.ejb.Singleton;

import org.evrinor.dalsavik.ganimed.epix.common.model.ErrorCode;
import org.evrinor.dalsavik.ganimed.epix.common.model.Identifier;
import org.evrinor.dalsavik.ganimed.epix.common.model.IdentifierDomain;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIRequest;
import org.evrinor.dalsavik.ganimed.epix.common.model.MPIResponse;
import org.evrinor.dalsavik.ganimed.epix.common.model.Person;
import org.evrinor.dalsavik.ganimed.epix.common.model.QueryResponseEntry;
import org.evrinor.dalsavik.ganimed.epix.common.model.RequestEntry;
import org.evrinor.dalsavik.ganimed.epix.pdqquery.model.SearchMask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persons match on first name, last name (both ignoring case) and birth day. Codes: 41 perfect
 * match (gender and birth place equal too), 16 match, 0 no match, 28 not matchable (a name or the
 * birth date missing); on update 39 without MPI id, 38 unknown MPI id, 0 updated.
 */
@Singleton
@Local(EPIXService.class)
public class EPIXServiceBean implements EPIXService {

	public static final IdentifierDomain MPI_DOMAIN = new IdentifierDomain("MPI", null);

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final Map<String, Person> persons = new LinkedHashMap<>();
	private long lastId;

	@Override
	public synchronized MPIResponse requestMPI(MPIRequest request) {
		return match(request, true);
	}

	@Override
	public synchronized MPIResponse requestMPINoPersist(MPIRequest request) {
		return match(request, false);
	}

	private MPIResponse match(MPIRequest request, boolean persist) {
		MPIResponse response = new MPIResponse();
		for (RequestEntry entry : request.getRequestEntries()) {
			Person p = entry.getPerson();
			if (p == null || p.getFirstName() == null || p.getLastName() == null || p.getBirthDate() == null) {
				response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(28, "names and birth date are needed to match"), null));
				continue;
			}
			Person found = null;
			for (Person s : persons.values()) {
				if (p.getFirstName().equalsIgnoreCase(s.getFirstName()) && p.getLastName().equalsIgnoreCase(s.getLastName())
						&& day(p.getBirthDate()).equals(day(s.getBirthDate()))) {
					found = s;
					break;
				}
			}
			if (found == null) {
				if (persist) {
					p.setMpiid(new Identifier(Long.toString(++lastId), MPI_DOMAIN));
					p.setOriginDate(new Date());
					persons.put(p.getMpiid().getValue(), p);
					logger.debug("registered {} from {}", p.getMpiid().getValue(), request.getSource());
				}
				response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(0, "no match"), p.getMpiid()));
			} else if (p.getGender() == found.getGender() && Objects.equals(p.getBirthPlace(), found.getBirthPlace())) {
				response.getResponseEntries().add(new QueryResponseEntry(found, new ErrorCode(41, "perfect match"), found.getMpiid()));
			} else {
				if (persist && request.isForceReferenceUpdate()) {
					copy(p, found);
				}
				response.getResponseEntries().add(new QueryResponseEntry(found, new ErrorCode(16, "match"), found.getMpiid()));
			}
		}
		return response;
	}

	@Override
	public synchronized MPIResponse updatePerson(MPIRequest request) {
		MPIResponse response = new MPIResponse();
		for (RequestEntry entry : request.getRequestEntries()) {
			Person p = entry.getPerson();
			if (p == null || p.getMpiid() == null || p.getMpiid().getValue() == null) {
				response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(39, "no MPI id given"), null));
				continue;
			}
			Person stored = persons.get(p.getMpiid().getValue());
			if (stored == null) {
				response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(38, "no person with MPI id " + p.getMpiid().getValue()), null));
				continue;
			}
			copy(p, stored);
			response.getResponseEntries().add(new QueryResponseEntry(stored, new ErrorCode(0, "updated"), stored.getMpiid()));
		}
		return response;
	}

	@Override
	public synchronized MPIResponse queryPersonByDemographicData(SearchMask mask) {
		MPIResponse response = new MPIResponse();
		Person p = persons.get(mask.getMpiid());
		if (p != null) {
			response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(0, "found"), p.getMpiid()));
		}
		return response;
	}

	@Override
	public synchronized MPIResponse queryPersonByLocalIdentfier(String identifier, IdentifierDomain domain) {
		MPIResponse response = new MPIResponse();
		Person p = persons.get(identifier);
		if (p != null && (domain == null || domain.getName() == null || domain.getName().equals(MPI_DOMAIN.getName()))) {
			response.getResponseEntries().add(new QueryResponseEntry(p, new ErrorCode(0, "found"), p.getMpiid()));
		}
		return response;
	}

	private static void copy(Person from, Person to) {
		to.setFirstName(from.getFirstName());
		to.setLastName(from.getLastName());
		to.setBirthDate(from.getBirthDate());
		to.setBirthPlace(from.getBirthPlace());
		to.setGender(from.getGender());
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
