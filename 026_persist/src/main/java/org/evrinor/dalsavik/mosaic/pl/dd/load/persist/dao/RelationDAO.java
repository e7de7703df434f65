/*
 * Converts relations between RelationDTO and the Relation entity, and resolves a DTO into a
 * persisted Relation. A relation carries no scalar fields of its own here. Its content is a
 * relation type plus a source and a target element, each handled by a fresh RelationTypeDAO or
 * ElementDAO on this EntityManager.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.RelationDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Relation;

public class RelationDAO extends GenericDAO {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    //ctor
    public RelationDAO(EntityManager em) {
        super(em);
    }

    /**
     * Copies nothing; deepmap sets the type and both elements afterwards.
     */
    private Relation shallowmap(RelationDTO relationDto) {
        if (relationDto == null) {
            return null;
        }
        Relation relation = new Relation();
        return relation;
    }

    public Relation deepmap(RelationDTO relationDto) {
        if (relationDto == null) {
            return null;
        }
        Relation relation = shallowmap(relationDto);

        relation.setRelationType(new RelationTypeDAO(em).deepmap(relationDto.getRelationType()));
        // One ElementDAO instance maps both the source and the target element.
        ElementDAO element = new ElementDAO(em);
        relation.setSourceElement(element.deepmap(relationDto.getSourceElement()));
        relation.setTargetElement(element.deepmap(relationDto.getTargetElement()));

        return relation;
    }

    private RelationDTO shallowmap(Relation relation) {
        if (relation == null) {
            return null;
        }
        RelationDTO relationDto = new RelationDTO();
        relation.setCachedObject(relationDto);
        return relationDto;
    }

    public RelationDTO deepmap(Relation relation) {
        if (relation == null) {
            return null;
        }
        RelationDTO relationDto = shallowmap(relation);
        relationDto.setRelationType(new RelationTypeDAO(em).deepmap(relation.getRelationType()));
        ElementDAO element = new ElementDAO(em);
        relationDto.setSourceElement(element.deepmap(relation.getSourceElement()));
        relationDto.setTargetElement(element.deepmap(relation.getTargetElement()));
        return relationDto;
    }

    /**
     * Unless dtoContains yields an entity, each call creates a new Relation without looking one up
     * by content. The type and both elements are resolved first, possibly persisting them, so the
     * persisted relation refers to stored entities. The result is then recorded as the DTO's
     * cached object.
     */
    public Relation determineRelation(RelationDTO relationDto) throws DDException {
        if (relationDto == null) {
            return null;
        }
        Relation relation = (Relation) dtoContains(relationDto);
        if (relation != null) {
            return relation;
        }
        relation = new Relation();
        relation.setRelationType(new RelationTypeDAO(em).determineRelationType(relationDto.getRelationType()));

        ElementDAO element = new ElementDAO(em);

        relation.setSourceElement(element.determineElement(relationDto.getSourceElement()));

        relation.setTargetElement(element.determineElement(relationDto.getTargetElement()));

        if (logger.isDebugEnabled()) {
            logger.debug("persist " + relation.toString());
        }
        em.persist(relation);
        relationDto.setCachedObject(relation);

        return relation;
    }
}
