/*
 * Inherits all of CipherKeyGenerator, adding no fields, overrides or constructor logic.
 */
package unnamed;

public class DesKeyGenerator extends CipherKeyGenerator
{

    public DesKeyGenerator()
    {
    }
}
