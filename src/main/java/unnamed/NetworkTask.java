/*
 * Base class for request tasks. The constructor picks a host by message type and makes sure a
 * shared RSA public key exists. exchange does one round trip: it RSA-encrypts the payload, writes
 * it with a two-byte length prefix, reads a reply framed the same way, and decrypts it into
 * responseBytes. Failures come out as exceptions whose message is "-1" for connection trouble or
 * "-2" for encryption or reply problems. Cancellation at any checkpoint returns early without a
 * result.
 */
package unnamed;

import galviro.GalviRo;

import java.math.BigInteger;

import security.RSABox;

public class NetworkTask extends ServerConnection {

	public NetworkTask(int type)
    {
        messageType = type;
        selectHost(type);
        if(GalviRo.publicKey == null)
        {
            // The key is built once from a fixed modulus and exponent and is shared by all later
            // tasks.
            GalviRo.publicKey = RSABox.createKeyParameters(new BigInteger("247786149909936364996030386942700122247"), new BigInteger("65537"));
        }
    }

    public final synchronized void exchange(boolean isPlain) throws Exception
    {
        try
        {
            // Type 5 payloads are first encrypted with the session key and prefixed with the
            // session ID, and the result is then RSA-encrypted.
            if(messageType == 5)
                payload = GalviRo.combine(GalviRo.sessionID,CipherHelper.encrypt(GalviRo.store.getSessionKey(), payload));
            requestBytes = RSABox.encrypt(GalviRo.publicKey, payload);
        }
		catch(Exception exception) {
            // Any failure while preparing the request becomes "-2".
            throw new Exception("-2");
        }
        int tryCount = 0;
        // The loop makes at most two attempts. The first generic I/O failure shows the retry text
        // and tries again; the second closes the streams and throws "-1".
        do
		{
            try
            {
                if(cancelled)
                    return;
                try {
                    connect();
                }
				catch(Exception exception) {
                    // A connect failure becomes "-1", which the handler below rethrows at once
                    // without retrying.
                    throw new Exception("-1");
                }
                if(cancelled)
                    return;
                output.writeShort(requestBytes.length);
                output.flush();
                output.write(requestBytes);
                output.flush();
                if(cancelled)
                    return;
                replyLength = input.readUnsignedShort();
                bytesBuffer = new byte[replyLength];
                input.readFully(bytesBuffer);
                if(cancelled)
                    return;
                closeStreams();
                // A reply that is the literal text "-1" is reported as "-2".
                if((new String(bytesBuffer)).equals("-1"))
                    throw new Exception("-2");
            }
            catch (NullPointerException nullpointerexception) {
            	// A NullPointerException ends the exchange silently, with no result and no retry.
            	System.gc();
                return;
            }
            catch(Exception exception) {
            	// "-1" and "-2" pass straight through; only other exceptions count toward a retry.
            	if("-2".equals(exception.getMessage()) || "-1".equals(exception.getMessage()))
            		throw new Exception(exception.getMessage());
                GalviRo.busy.setMessage(GalviRo.retryText);
                if(++tryCount >= 2)
				{
				    closeStreams();
					throw new Exception("-1");
				}
                if(tryCount < 2)
                    continue;
            }
            if(cancelled)
                return;
            try
            {
                responseBytes = null;
                // Plain replies are decoded with the public key, and type 5 replies are then also
                // decrypted with the session key. Non-plain replies use the session key only.
                // Session-key results are cut at the end marker.
                if(isPlain)
                {
                    if(messageType != 5) {
                        responseBytes = NetworkTask.rsaDecrypt(bytesBuffer);
                    }else{
                        responseBytes = RSABox.decrypt(GalviRo.publicKey, bytesBuffer);
                        responseBytes = GalviRo.cutAtEndChar(CipherHelper.decrypt(GalviRo.store.getSessionKey(), responseBytes));
                    }
                } else{
                    responseBytes = GalviRo.cutAtEndChar(CipherHelper.decrypt(GalviRo.store.getSessionKey(), bytesBuffer));
                }

				// CipherHelper returns null on a bad key or padding, and that is reported as "-2".
				if (responseBytes == null){
                    throw new Exception("-2");
                }
            }
            catch(Exception exception) {
            	System.gc();
            	throw new Exception("-2");
            }
            System.gc();
            return;
        } while(true);
    }
    
    /**
     * Applies the public key to the reply and cuts the result at the end marker.
     */
    public static byte[] rsaDecrypt(byte data[])
            throws Exception
    {
        return GalviRo.cutAtEndChar(RSABox.decrypt(GalviRo.publicKey, data));
    }

}
