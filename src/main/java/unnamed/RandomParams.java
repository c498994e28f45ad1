/*
 * Pairs a secure random source with an integer strength, both stored as given.
 */
package unnamed;

import security.SecureRandom;

public final class RandomParams
{

    public RandomParams(SecureRandom random, int strength)
    {
        this.random = random;
        this.strength = strength;
    }

    public SecureRandom random;
    public int strength;
}
