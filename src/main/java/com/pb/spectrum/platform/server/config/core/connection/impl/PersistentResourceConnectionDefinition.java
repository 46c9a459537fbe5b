/*
 * Stores a resource connection definition as a persistent "ResourceConnection" node, indexed on
 * name, type and typeName, with its options kept as a name/value map. Within that map only the
 * entry whose key equals the masked field is held encrypted, using a shared ColumnEncryptor. The
 * copy constructor and setOptions encrypt values on the way in, and getOptions decrypts them on
 * the way out. setMasked decrypts the stored values under the old masked name and encrypts them
 * again under the new one. Each getOptions call builds a new decrypted map, so edits to it reach
 * the entity only through setOptions.
 */
package com.pb.spectrum.platform.server.config.core.connection.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>An implementation of a persistent representation of a resource connection definition.</p>
 *
 */
@NodeEntity(name = "ResourceConnection")
@Indexes(@Index(fields = {"name","type","typeName"}))
public class PersistentResourceConnectionDefinition {
    // One encryptor instance is shared by every entity of this class.
    private static final ColumnEncryptor hibernateEncryptor = ColumnEncryptor.getInstance();
	@Id(autoGenerate = true)
	@SuppressWarnings("unused")
	private String        id;
	@Property(name = "name")
	private String        name;
	@Property(name = "readOnly")
	private Boolean       readOnly;
	@Property(name = "type")
	private String        type;
	@Property(name = "typeName")
	private String        typeName;
	@Property(name = "masked")
	private String        masked;
	@Property(name = "options")
	private Map<String,String> options;
    
	public PersistentResourceConnectionDefinition() {
	}
	
	// Copies an API definition; type and typeName both come from its connection type. masked is
	// assigned before the loop because encrypt compares each option name against it. Example: with
	// masked "password", options user=a and password=b are stored as user=a and
	// password=ciphertext of b. If two options share a name, the later one replaces the earlier in
	// the HashMap.
	PersistentResourceConnectionDefinition(ResourceConnectionDefinition resourceConnectionDefinition,String masked) {
		this.id = resourceConnectionDefinition.getId();
		this.name= resourceConnectionDefinition.getName();
		this.readOnly = resourceConnectionDefinition.getReadOnly();
		this.type     = resourceConnectionDefinition.getResourceConnectionType().getType();
        this.typeName = resourceConnectionDefinition.getResourceConnectionType().getName();
        this.options  = new HashMap<>();
        this.masked = masked;
        for (ResourceConnectionDefinition.OptionValue op : resourceConnectionDefinition.getOptions()){
            options.put(op.getName(), this.encrypt(op.getName(), op.getValue()));
        }
	}
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Boolean getReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	
	// Stored values are decrypted under the earlier masked name and encrypted again under the new
	// one, so the order of setter calls decides which option is encrypted.
	public void setMasked(String masked){
	    // The plain map must be taken while this.masked still holds the old name, because
	    // getOptions decrypts by it. When options is still null there is nothing to re-encrypt,
	    // and only the name changes.
	    Map<String,String> plain = this.options != null ? getOptions() : null;
	    this.masked = masked;
	    if (plain != null){
    	    Map<String,String> options = new HashMap<>();
    	    plain.entrySet().forEach(o->options.put(o.getKey(), encrypt(o.getKey(),o.getValue())));
    	    this.options = options;
	    }
	}
	
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    // options must have been set first; the no-argument constructor leaves it null.
    public Map<String, String> getOptions() {
        Map<String,String> options = new HashMap<>();
        this.options.entrySet().forEach(o->options.put(o.getKey(), decrypt(o.getKey(),o.getValue())));
        return options;
    }

    // Replaces the whole stored map rather than merging into it. Each value is encrypted only if
    // its key equals the current masked name.
    public void setOptions(Map<String, String> options) {
        this.options = new HashMap<>();
        options.entrySet().forEach(o->this.options.put(o.getKey(), encrypt(o.getKey(),o.getValue())));
    }

    @Override
    public String toString() {
        return "ResourceConnectionDefinition{" + "id=" + getId() + ", name=" + getName() + ", type=" + getType() + ", typeName=" + getTypeName() + '}';
    }

    
    // name must be non-null, since equals is called on it. A null value, or a null masked name,
    // returns the value unchanged.
    private String encrypt(String name, String value){
        if (name.equals(this.masked) && value != null){
            value = hibernateEncryptor.encrypt(value);
        }
        return value;
    }
    
    // Mirror of encrypt. A value is decrypted only when its key matches the current masked name,
    // so masked must not change between encrypting and decrypting except through setMasked.
    private String decrypt(String name, String value){
        if (name.equals(this.masked) && value != null){
            value = hibernateEncryptor.decrypt(value);
        }
        return value;
    }

}
