package com.pb.spectrum.platform.server.config.core.account.impl;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.persistence.EntityManager;

/**
 * This class represent {@link AccountPasswordPolicy} node entity
 */
public class AccountPasswordPolicyEntity {

	private EntityManager entityManager;

	/**
	 * @param entityManager used for persisting and retrieving a node entity.
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void start() {
        entityManager.registerEntity(AccountPasswordPolicy.class);
	}

	/**
	 * Retrieve the password policy from persistence
	 * 
	 * @return AccountPasswordPolicy
	 */
	public AccountPasswordPolicy getPasswordPolicy() {
		// The policy is one record under this fixed id, shared by every account.
		return entityManager.find(AccountPasswordPolicy.class, "AccountPasswordPolicyID");
	}

	/**
	 * Update the password policy to persistence
	 * 
	 * @param accountPasswordPolicy AccountPasswordPolicy to be updated
	 */
	public void updatePasswordPolicy(AccountPasswordPolicy accountPasswordPolicy) {
		entityManager.persist(accountPasswordPolicy);
	}

	/**
	 * A null password fails even when advanced control is off. For example, with advanced control
	 * on and minLength 8, a 7-character password fails.
	 */
	public boolean validate(UserAccount account) {
		AccountPasswordPolicy policy = getPasswordPolicy();

		// password is required no exceptions
		if (account.getPassword() == null) {
			return false;
		}

		// other then password is required there is no validation required, done
		if (!policy.getEnableAdvanceControl()) {
			return true;
		}

		// verify min length
		if (account.getPassword().length() < policy.getMinLength()) {
			return false;
		}

		// complex validation
		if (policy.getEnableComplex()) {
			String validation = policy.getComplexValidationRule();
			// replace the basic parameters
			validation = validation.replace("minLength", Integer.toString(policy.getMinLength()));

			if (!account.getPassword().matches(validation)) {
				return false;
			}
		}

		return true;
	}
}
