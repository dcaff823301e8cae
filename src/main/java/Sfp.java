import ex.varres.VarResSfp;

/**
 * SFP main.
 */
public class Sfp extends VarResSfp
{
}
