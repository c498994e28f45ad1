/*
 * Cipher parameters that create a secure random generator on first request and reuse it
 * afterwards, plus an optional nested parameter set.
 */
package unnamed;

import security.SecureRandom;

public final class RandomSource
    implements CipherParameters
{

    public RandomSource()
    {
    }

    public final SecureRandom getRandom()
    {
    	if(random == null) {
    		random = new SecureRandom();
    	}
    	return random;
    }

    private SecureRandom random;
    public CipherParameters parameters;
}
