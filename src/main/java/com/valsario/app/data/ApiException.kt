/*
 * An IOException carrying an API error message, so IOException handlers also catch it.
 */
package com.valsario.app.data

import java.io.IOException

class ApiException(message: String) : IOException(message)
