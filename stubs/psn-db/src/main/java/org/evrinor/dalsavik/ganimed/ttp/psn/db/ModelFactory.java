/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainInDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ttp.dto.StatisticDTO;

/**
 * Creates the model objects of a storage plug-in.
 */
public interface ModelFactory {

    Domain createDomain(DomainInDTO domainDTO, List<Domain> parents) throws InvalidParameterException;

    PSN createPSN(Domain domain, String originalValue, String pseudonym);

    List<PSN> createPSN(Domain domain, Map<String, String> psnPairs);

    Statistic createStatistic(StatisticDTO statisticDTO);

    static <I> List<I> toInterface(final List<? extends I> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * @return null for null, else a new list of the elements cast to the given class
     */
    static <I, C extends I> List<C> fromInterface(final List<I> list, final Class<C> clazz) {
        if (list == null) {
            return null;
        }
        final List<C> result = new ArrayList<>(list.size());
        for (final I element : list) {
            result.add(fromInterface(element, clazz));
        }
        return result;
    }

    /**
     * @throws IllegalArgumentException if the object is not an instance of the given class
     */
    static <I, C extends I> C fromInterface(final I object, final Class<C> clazz) {
        if (object != null && !clazz.isInstance(object)) {
            throw new IllegalArgumentException(object.getClass().getName() + " is not a " + clazz.getName());
        }
        return clazz.cast(object);
    }
}
