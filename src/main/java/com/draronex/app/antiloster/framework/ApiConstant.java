package com.draronex.app.antiloster.framework;

import okhttp3.MediaType;

/**
 * Network settings and keys. The API base URL is a setting that points at this machine by default;
 * a -D system property of the same name points it elsewhere.
 */
public class ApiConstant {

    /**
     * Read once when the class loads, so later property changes do not apply. It must end with "/"
     * for Retrofit's baseUrl.
     */
    public static final String API_BASE_URL = System.getProperty("antiloster.api.url", "http://127.0.0.1:8780/");

    /** Uploaded files (avatars, photos, voice) are served here by their stored name. */
    public static final String FILE_BASE_URL = API_BASE_URL + "file/";

    /**
     * Body type for JSON requests.
     */
    public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType mediaFileType = MediaType.parse("application/octet-stream");

    /**
     * The app's own RSA key pair (1024 bit): the public key is sent at login so the server
     * encrypts its replies with it, the private key decrypts them.
     */
    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3J6LKP2l5P1wF+F+XjF1EaxTjigcQnaBpC0JnQNTRqvpSlqA42Wuf/DN0AEYS4mw8Q+mUFSaBtKWYOERfpaGokB2/Pehy9k6W9H2v5XMByoCJEmEhpNqfOZ6yGd84Yo+MV35CxB4QrCdgFk3YERwdvl/Nb4emcJKyAlcLtNtETQIDAQAB";

    /**
     * Must stay the pair of RSA_PUBLIC_KEY; changing one without the other leaves replies
     * unreadable.
     */
    public static final String RSA_PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgZKOgPAXJsxkgq/kRt/SKV5B9vSABNgMUKARyYvhFdUDlyJ5HUa+uAVqLdKy2/6U2WEHzMyfHsE1AIGUaR1aKp8LM+huvkTFg429LC7Flg2pr/slcYBxQqQJORd9n06oeYT4rmbm1vBjpMBEfOuL3RBHxtIJS9+S87ve8HoavKVXar453RTLgJFKZFCcPZBoQ0Ue2amq2Ggc5lXXdQNDvOCvBtRYcNTtuTTIakuHmHzKEiBmD5GtCF8+o+2sA2xl7jaByqmHmg32RM5bOaPhhTJNisrdDLCwM+88YWuVR7Ubnnvy3EjbxTXv+NKRCdO/zbteAcAiKerRUbIR1hFNGWhe1aThaQwGHN0kclt/J5IVUWlDcnVpiud55S+Us1mGP1JNh6u/nfPirj9kfBSFe5GJyl7jAgeZttUCJFPdtk/vO6MlbFUDLiORVOMmI8dK6brDrGNaUl3QiFBH0igU1I/9lQxTyOtQRC6NeGEkoaFICRvvNBGHfsB3al4vRvVaN9u07RCJ5R5wsubv7WrDT/zM1VfNkBAJUFPs8Rq+LCSG3AdJ8qnDLjEyXNoDwKNZrMdAk/UtYqIxPP84bAOph8O2MlDypGyKh7phuSiVgSFRbPIwDb3HtxGWQH31q6zpbQGdEkSMejIYKXmLf9JAtiYRDPZgIeaohaox3xHWEZnOb9B1M8SK0dohX4RJ/NvpHLwUEtAS0GI9aYLFlSCv8AWGqpGEJMgKuDBVrlI6yUWWRXIpAIC7LDtQhilSE7xrG3SHEl9Eu6EFIBKqTLq4ptkenQTq3HrB6D7JYiybv==";
}
