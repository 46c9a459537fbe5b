/*
 * Stores separators through the persistence EntityManager, keyed by an integer type code: 1 for
 * field, 2 for record, 4 for text qualifier. The type-specific methods force their code onto the
 * separator and go through private helpers. The string-based methods map a lowercased type word to
 * the code and look the separator up by its key. They rethrow any failure as a plain Exception
 * carrying only the message. start() registers the Separator entity, so setEntityManager must have
 * run first, and both the save and delete helpers refuse read-only separators.
 */
package com.pb.spectrum.platform.server.config.core.dataserver.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.core.dataserver.DataServerConfigurationManager;
import com.pb.spectrum.productsdk.api.separator.Separator;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public class DataServerConfigurationManagerImpl implements DataServerConfigurationManager {
    /**
     * Injected by setEntityManager; every query, persist, find and remove goes through it, so it
     * must be set before start() or any other call.
     */
    private EntityManager entityManager;
    // Separator field type names
    public static final String FIELD = "field";
    public static final String RECORD = "record";
    public static final String TEXT = "text";

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void start() {
        entityManager.registerEntity(Separator.class);
    }

    /**
     * Lists every stored separator whose key type equals 1, the field code.
     */
    public List<Separator> getFieldSeparators() {
        return getSeparators(1);
    }

    /**
     * Forces type 1 and deletes; any failure, including the refusal of a read-only separator, is
     * caught and dropped, so the caller gets no signal.
     */
    @Transactional
    public void deleteFieldSeparator(Separator separator) {
        separator.setType(1);
        try {
            deleteSeparator(separator);
        } catch (Exception exp) {}
    }

    /**
     * Forces type 1 and saves. For a read-only separator saveSeparator throws and that exception
     * is swallowed, so the call does nothing. Any other failure is wrapped in RuntimeException,
     * which under Spring's default rules also rolls the transaction back.
     */
    @Transactional
    public void saveFieldSeparator(Separator separator) {
        separator.setType(1);
        try {
            saveSeparator(separator);
        } catch (Exception exp) {
            if (!separator.isReadOnly()) {
                throw new RuntimeException(exp);
            }
        }
    }

    /**
     * Lists separators with the record code 2.
     */
    public List<Separator> getRecordSeparators() {
        return getSeparators(2);
    }

    /**
     * Same as deleteFieldSeparator, using record code 2.
     */
    @Transactional
    public void deleteRecordSeparator(Separator separator) {
        separator.setType(2);
        try {
            deleteSeparator(separator);
        } catch (Exception exp) {}
    }

    /**
     * Same rules as saveFieldSeparator, using record code 2.
     */
    @Transactional
    public void saveRecordSeparator(Separator separator) {
        separator.setType(2);
        try {
            saveSeparator(separator);
        } catch (Exception exp) {
            if (!separator.isReadOnly()) {
                throw new RuntimeException(exp);
            }
        }
    }

    /**
     * Lists separators with the text qualifier code 4.
     */
    public List<Separator> getTextQualifiers() {
        return getSeparators(4);
    }

    /**
     * Same as deleteFieldSeparator, using text code 4.
     */
    @Transactional
    public void deleteTextQualifier(Separator separator) {
        separator.setType(4);
        try {
            deleteSeparator(separator);
        } catch (Exception exp) {}
    }

    /**
     * Same rules as saveFieldSeparator, using text code 4.
     */
    @Transactional
    public void saveTextQualifier(Separator separator) {
        separator.setType(4);
        try {
            saveSeparator(separator);
        } catch (Exception exp) {
            if (!separator.isReadOnly()) {
                throw new RuntimeException(exp);
            }
        }
    }

    @Override
    @Transactional
    public Separator getSeparator(String type, String name) throws Exception {
        Separator separator = new Separator();
        try {
            separator.setType(getFieldType(type.toLowerCase()));
            separator.setName(name);
            // return the separator if its found
            separator = getSeparator(separator);
            if (separator == null) {
                throw new Exception("Separator does not exist. Names are case sensitive.");
            }
        }catch(Exception e) {
            throw new Exception(e.getMessage());
            }
        return separator;   
    }
    

    @Override
    @Transactional
    public List<Separator> getSeparatorList(String type) throws Exception {
        try {
            return getSeparators(getFieldType(type.toLowerCase()));
        } catch(Exception e) {
            throw new Exception(e.getMessage());
            }
    }
    
    @Override
    @Transactional
    public void addSeparator(String type, Separator sep) throws Exception {
        try {
            if (sep == null) {
                throw new Exception("Separator is empty");
            }
            // Check if valid field type
            sep.setType(getFieldType(type.toLowerCase()));
            //check if all data is set on separator
            validateSeparator(sep);
            // added separators are always editable
            sep.setReadOnly(false);
            // check for existing separator
            if (this.getSeparator(sep) != null) {
                throw new Exception("Separator already exist");
            }
            // save changes
            saveSeparator(sep);

        }catch(Exception e) {
            throw new Exception(e.getMessage());
            }
    }
    
    

    @Override
    @Transactional
    public void deleteSeparator(String type, String name) throws Exception {
        Separator separator = new Separator();
        try {
            separator.setType(getFieldType(type.toLowerCase()));
            separator.setName(name);
            //return the separator if its found
            separator = getSeparator(separator);
            if (separator == null) {
                throw new Exception("Unable to find separator to delete. Names are case sensitive.");
            }
            deleteSeparator(separator);
        }catch (Exception e) {
            throw new Exception(e.getMessage());
            }
    }
    
    /**
     * Removes by key; a read-only separator is rejected before the EntityManager is touched, and
     * the catch only rethrows.
     */
    private void deleteSeparator(Separator separator) throws Exception{
        try {
            if (separator.isReadOnly()) {
                throw new Exception("Separator is set to readOnly");
            }
            entityManager.remove(Separator.class, separator.getKey());
        }catch (Exception exp) {
            throw exp;
        }
    }
    
    /**
     * Persists the separator as given; the read-only check comes first, so read-only entries are
     * never written through here.
     */
    private void saveSeparator(Separator separator) throws Exception {
        try {
            if (separator.isReadOnly()) {
                throw new Exception("Separator is set to read only");
            }
            entityManager.persist(separator);
        } catch (Exception exp) {
            throw exp;
        }
    }
    
    /**
     * Selects Separator entities whose key.type equals the bound parameter; the code is passed as
     * a bind value rather than written into the statement.
     */
    private List<Separator> getSeparators(int type) {
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();
        Select select = statementBuilder.select(Separator.class)
                .where(StatementBuilder.eq("key.type", StatementBuilder.bindMarker()));
        select.addParameter(type);
        Query<Separator> query = entityManager.createQuery(select);
        return query.execute().asList();
        
    }
    
    /**
     * Maps a type word to its code. For example, "Record" lowercases to "record" and returns 2,
     * while "records" throws. Callers already lowercase, so the second toLowerCase changes
     * nothing.
     */
    private int getFieldType(String fieldType) throws Exception{
        //validate field type
        switch (fieldType.toLowerCase()) {
            case FIELD:
                return 1;
            case RECORD:
                return 2;
            case TEXT:
                return 4;
            default:
                throw new Exception("Invalid separator field type");
        }
    }
    
    /**
     * Finds by getKey(); callers set type and name before calling and treat a null result as not
     * found.
     */
    private Separator getSeparator(Separator sep) {
        return entityManager.find(Separator.class, sep.getKey());
    }
    
    /**
     * Checks that the name and value are not empty and that the type code is 1, 2 or 4. It returns
     * true whenever it returns at all, so failures are reported only by exception.
     */
    private boolean validateSeparator(Separator separator) throws Exception{
        if(separator == null){
            throw new Exception("Separator is empty");
        }
        if(separator.getName().isEmpty()){
            throw new Exception("Separator missing key name");
        }
        if(separator.getValue().isEmpty()){
            throw new Exception("Separator missing hex value");
        }
        switch(separator.getType()) {
            case 1:
            case 2: 
            case 4:
                break;
            default:
                throw new Exception("Invalid separator field type");
                
        }
        return true;
    }

}
