/*
 * Singleton EJB, exposed through the local ModelFactory view, that creates the Mongo-backed model
 * objects for domains, pseudonyms and statistics. It also decides where a pseudonym document keeps
 * its original value, and ConvertUtils uses that choice when it writes and reads pseudonyms.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model;

import jakarta.ejb.Local;
import jakarta.ejb.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.ModelFactory;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Statistic;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainInDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ganimed.ttp.psn.utils.PSNExpirationDate;
import org.evrinor.dalsavik.ttp.dto.StatisticDTO;
import org.evrinor.dalsavik.ttp.util.ExpirationPropertiesObject;

@Local(ModelFactory.class)
@Singleton
public class ModelFactoryImpl implements ModelFactory {


    public Domain createDomain(final DomainInDTO domainDTO, final List<Domain> parents)
            throws InvalidParameterException {
        return new DomainModel(domainDTO, parents);
    }

    @Override
    public PSN createPSN(final Domain domain, final String originalValue, final String pseudonym) {
        // The pseudonym's expiration is derived at creation time from the domain's expiration date
        // and valid duration, and it is stored in encoded form.
        final ExpirationPropertiesObject prop = domain.getExpirationPropertiesObject();
        final var expirationDate = PSNExpirationDate.getEncodedDateFrom(prop.getExpirationDate(),
                prop.getValidDuration());
        return new PsnModel(ModelFactory.fromInterface(domain, DomainModel.class), originalValue, pseudonym, expirationDate);
    }

    @Override
    public List<PSN> createPSN(final Domain domain, final Map<String, String> psnPairs) {
        final List<PSN> psns = new ArrayList<>(psnPairs.size());
        // Each key is taken as an original value and its value as the pseudonym. An empty map
        // gives an empty list, and the list follows the map's iteration order.
        psnPairs.forEach((key, value) -> psns.add(createPSN(domain, key, value)));
        return psns;
    }

    @Override
    public Statistic createStatistic(final StatisticDTO statisticDTO) {
        return new StatisticModel(statisticDTO);
    }

    public static String getOriginalValueKey(final Domain domain) {
        return domain.getConfig().isMultiPsnDomain() ? "ov" : ModelConstants.ID_KEY;
    }

}
