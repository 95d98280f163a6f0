package SelsaTia;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a path from an XML file, then prints the SHA-1 digest of the remaining arguments' text.
 * Arguments: xml-file path text...
 */
public class Example
{
    public static void main(String[] args)
        throws Exception
    {
        String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        System.out.println(args[1] + " = " + new PathResolver().evaluateString(new XmlNavigator(xml), args[1]));

        StringBuilder text = new StringBuilder();
        for (int i = 2; i < args.length; i++)
            text.append(i > 2 ? " " : "").append(args[i]);
        byte[] data = text.toString().getBytes("UTF-8");
        Sha1Digest digest = new Sha1Digest();
        digest.update(data, 0, data.length);
        StringBuilder hex = new StringBuilder();
        byte[] hash = digest.digest();
        for (int i = 0; i < hash.length; i++)
            hex.append(String.format("%02x", hash[i] & 0xff));
        System.out.println("sha1(\"" + text + "\") = " + hex);
    }
}
