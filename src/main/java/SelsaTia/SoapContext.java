package SelsaTia;

/**
 * What a SOAP parser hands its readers; they cast it to SoapParser.
 */
interface SoapContext
{
}
