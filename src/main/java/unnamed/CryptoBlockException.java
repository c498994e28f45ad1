package unnamed;

public class CryptoBlockException extends RandomBuffer
{

    public CryptoBlockException()
    {
    }
}
