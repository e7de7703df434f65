/*
 * Stateless EJB, also exposed as an RPC-style SOAP web service, that looks up and stores aliases
 * through the injected alias persistence unit. Lookups run the getAlias named query and turn the
 * entity back into an Alias, and getValue builds on that lookup. Additions wrap the inputs into a
 * new entity and persist it.
 */
package org.dalsavik.commons.alias.impl;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.alias.exception.DuplicatedEntryException;
import org.dalsavik.commons.alias.exception.ValueNotFoundException;
import org.dalsavik.commons.alias.model.Alias;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Webservice to Translate Values in a generic way
 *
 */

@WebService(name = "AliasService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
@Stateless
@Remote(IAliasService.class)
@PersistenceContext(name = "alias", unitName = "alias")
public class AliasService implements IAliasService {

    @PersistenceContext(unitName = "alias")
    private EntityManager em;


    private final Logger logger = LoggerFactory.getLogger(this.getClass());


    public Alias getAlias(String alias, String aliasContext) throws ValueNotFoundException {
        TypedQuery<AliasEntryModel> query = em.createNamedQuery("getAlias", AliasEntryModel.class);
        query.setParameter("context", aliasContext);
        query.setParameter("alias", alias);
        logger.trace("Getting Alias for '{}'", alias);

        try {
            // getSingleResult throws when no row or more than one row matches, and any such
            // exception becomes ValueNotFoundException.
            return query.getSingleResult().getAliasModel();
        } catch (Exception e) {
            throw new ValueNotFoundException("Value for '" + alias + "' not found in context '" + aliasContext);
        }
    }

    public String getValue(String alias, String aliasContext) throws ValueNotFoundException {
        // A missing alias surfaces here as the ValueNotFoundException thrown by getAlias.
        return getAlias(alias, aliasContext).getValue();
    }

    public void addAlias(String alias, String value, String aliasContext) throws DuplicatedEntryException {
        Alias newAlias = new Alias();
        newAlias.setAlias(alias);
        newAlias.setAliasContext(aliasContext);
        newAlias.setValue(value);

        AliasEntryModel model = new AliasEntryModel(newAlias);
        try {
            // Any persist failure is reported as DuplicatedEntryException, with the original kept
            // as its cause. The comment is never set on aliases added here.
            em.persist(model);
        } catch (Exception e) {
            //FIXME: there should be a better solution to test whether the entry is duplicated (without catching all)
            throw new DuplicatedEntryException(e.getMessage(), e);
        }
    }
}
