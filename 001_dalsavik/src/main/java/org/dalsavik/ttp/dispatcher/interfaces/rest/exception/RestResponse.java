package org.dalsavik.ttp.dispatcher.interfaces.rest.exception;

import javax.ws.rs.core.Response;

import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;

/**
 * Class is usd to handle access to token with generic data type
 * 
 *
 * @param <T> data type of supplied data
 */
public class RestResponse<T>
{
    /**
     * When error is true, response holds the HTTP answer to return; session and token are set only
     * as far as the checks got before failing, so either may still be null.
     */
    Response response;

    ITokenGeneric<T> token;

    DispatcherSession session;

    /**
     * Defaults to false and is never derived from response; whoever fills this object sets both.
     */
    boolean error;

    /**
     * @return the response
     */
    public Response getResponse()
    {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(final Response response)
    {
        this.response = response;
    }

    /**
     * @return the token
     */
    public ITokenGeneric<T> getToken()
    {
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(final ITokenGeneric<T> token)
    {
        this.token = token;
    }

    /**
     * @return the session
     */
    public DispatcherSession getSession()
    {
        return session;
    }

    /**
     * @param session the session to set
     */
    public void setSession(final DispatcherSession session)
    {
        this.session = session;
    }

    /**
     * @return include an error
     */
    public boolean isError()
    {
        return error;
    }

    /**
     * @param error include an error
     */
    public void setError(final boolean error)
    {
        this.error = error;
    }
}
