package obtator.autorestart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


import jutils.crypt.ByteEncoder;
import jutils.crypt.CipherOpMode;
import jutils.crypt.CryptException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateChecker;
import obtator.autoupdate.InstallerType;
import obtator.ibgconnect.ConnectivityChecker;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.ICcpConnectionFeatureProvider;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jutils.FileUtils;
import obtator.trader.common.CachingImageSource;

/**
 * Supports auto restart-related attributes and files.
 */
public class AutoRestartFiles
{
  private static final Logger LOGGER =
      LogManager.getLogger(AutoRestartFiles.class);

  private AutoRestartFiles()
  {
  }

  /**
   * Returns a value specifying whether an auto-restart can be triggered.
   * <p>
   * Restarts must be allowed by the auto-update checker or the INI file.
   * On-demand restarts are then always possible; daily restarts also
   * require a connection and the TST connection feature.
   *
   * @param autoRestartType an auto restart type
   * @return a value specifying whether an auto-restart can be triggered
   */
  public static boolean isRestartEnabled(AutoRestartType autoRestartType)
  {
    Objects.requireNonNull(autoRestartType, "autoRestartType is null");
    IniFile iniFile = new IniFile();

    LoginSession loginSession = AppSettings.getLoginSession();
    boolean connectionPresent = ConnectivityChecker.isConnectionPresent();
    if (!connectionPresent)
    {
      connectionPresent = loginSession.isConnected();
    }

    if (!AutoUpdateChecker.isRestartAllowed() && !iniFile.isRestartAllowed())
    {
      return false;
    }

    if (autoRestartType.isOnDemand())
    {
      return true;
    }

    // Daily restarts require a connection and the TST connection feature
    return autoRestartType.isDaily()
        && connectionPresent
        && loginSession.hasFeature(
            ICcpConnectionFeatureProvider.CcpConnectionFeature.TST);
  }

  /**
   * Returns a value specifying whether the daily restart is enabled
   * in the INI file.
   *
   * @param userDirname the authenticated user directory name
   * @return a value specifying whether the daily restart is enabled
   * in the INI file
   */
  public static boolean isDailyRestartEnabled(String userDirname)
  {
    Objects.requireNonNull(userDirname, "userDirname is null");
    return new IniFile().isDailyRestartEnabledIn(userDirname);
  }

  /**
   * Returns a value specifying whether the daily restart is enabled
   * for a user directory.
   *
   * @param userDir the authenticated user directory path
   * @return a value specifying whether the daily restart is enabled
   * for a user directory
   */
  public static boolean isDailyRestartEnabledFor(Path userDir)
  {
    Objects.requireNonNull(userDir, "userDir is null");
    return isDailyRestartEnabled(userDir.getFileName().toString());
  }

  /**
   * Sets whether the daily auto-restart is enabled on a per-user basis. This
   * setting is stored in the user's INI file. When disabled, the auto-restart
   * file is deleted. The session token of the credentials is cleared.
   *
   * @param userCred a {@linkplain LoginConfig} instance
   * @param userDir the authenticated user directory path
   * @param enabled a value specifying whether to enable the daily restart
   */
  public static void setDailyRestartEnabled(LoginConfig userCred,
    Path userDir, boolean enabled)
  {
    Objects.requireNonNull(userCred, "userCred is null");
    Objects.requireNonNull(userDir, "userDir is null");
    String userDirname = userDir.getFileName().toString();

    if (enabled)
    {
      LOGGER.info("Enabling daily auto-restart in jts.ini [userDirname={}]...",
          userDirname);
    }
    else
    {
      LOGGER.info("Disabling daily auto-restart in jts.ini"
          + " [userDirname={}]...", userDirname);
      deleteAutoRestartFile(userDirname);
    }

    IniFile.setDailyRestartEnabled(userDirname, enabled);
    userCred.setCredentialSource(null);
  }

  /**
   * Returns a value specifying whether auto-restart is supported.
   *
   * @return a value specifying whether auto-restart is supported
   */
  public static boolean isRestartSupported()
  {
    return obtator.jutils.StringUtils.isRestartSupported(
        InstallerType.getInstance());
  }

  /**
   * Deletes the auto-restart attribute file.
   *
   * @param userDirname the authenticated user directory name
   */
  public static void deleteAutoRestartFile(String userDirname)
  {
    Objects.requireNonNull(userDirname, "userDirname is null");
    Path path = getAutoRestartFilePath(userDirname);

    if (!Files.exists(path))
    {
      return;
    }

    LOGGER.info("Deleting '{}'...", path.toAbsolutePath());
    FileUtils.deleteFile(path);
  }

  /**
   * Writes the auto-restart descriptor to a file in the specified directory.
   *
   * @param autoRestartDesc the auto-restart descriptor
   * @param dir the directory
   * @throws IOException if a problem occurs while writing the data
   */
  public static void writeAutoRestartToDir(AutoRestartDescriptor autoRestartDesc, Path dir)
    throws IOException
  {
    Objects.requireNonNull(dir, "dir is null");
    writeAutoRestartToFile(autoRestartDesc, dir.resolve(FILE_NAME));
  }

  /**
   * Writes the auto-restart descriptor to the specified file. The file is
   * made private to its owner, and the data is encrypted and prefixed with
   * random bytes. On failure the file is deleted.
   *
   * @param autoRestartDesc the auto-restart descriptor
   * @param path the file path
   * @throws IOException if a problem occurs while writing the data
   */
  public static void writeAutoRestartToFile(
    AutoRestartDescriptor autoRestartDesc, Path path)
    throws IOException
  {
    Objects.requireNonNull(path, "path is null");
    String pathString = path.toAbsolutePath().toString();
    String obfuscatedLoginName = autoRestartDesc.getObfuscatedLoginName();

    try
    {
      createPrivateFile(path);

      LOGGER.info("Writing data to '{}' [autoRestartDesc={}]...",
          pathString, autoRestartDesc);

      {
        try (ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream())
        {
          try (DataOutputStream dataOutputStream =
              new DataOutputStream(byteArrayOutputStream))
          {
            try (BufferedOutputStream fileOutputStream =
                new BufferedOutputStream(Files.newOutputStream(path)))
            {
              SessionToken sessionToken = autoRestartDesc.getSessionToken();
              dataOutputStream.writeInt(autoRestartDesc.getAutoRestartType()
                  .getValue());
              dataOutputStream
                  .writeUTF(autoRestartDesc.getSessionId());

              dataOutputStream.writeUTF(obfuscatedLoginName);
              dataOutputStream.writeLong(sessionToken.getType().getValue());
              dataOutputStream.writeUTF(ByteEncoder.encode(sessionToken
                  .getData().toByteArray()));
              dataOutputStream.writeBoolean(autoRestartDesc.isPaperMode());
              dataOutputStream.flush();

              // Prepend random bytes to the encrypted data.
              final int HEADER_LENGTH = 64;
              SecureRandom secureRandom = new SecureRandom();
              byte[] randData = new byte[HEADER_LENGTH];
              secureRandom.nextBytes(randData);

              fileOutputStream.write(randData);
              fileOutputStream.write(
                  cipherData(jutils.crypt.CipherOpMode.ENCRYPT_MODE,
                      byteArrayOutputStream.toByteArray()));
            }
          }
        }
      }
    }
    catch (CryptException | IllegalArgumentException | IOException ex)
    {
      FileUtils.deleteFile(path);
      throw new IOException(String.format("Error writing data to '%s'",
          pathString), ex);
    }
  }

  private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final String DIGEST_ALGORITHM = "SHA-256";
  private static final String AES_ALGORITHM = "AES";
  private static final int KEY_LENGTH = 16;
  private final static byte[] CIPHER_IV =
  {
    1, 9, 2, 60, 15, 45, 88, 22, 4, 2, 70, 48, 1, 1, 7, 1
  };
  private static final String HELP_IMAGE_RESOURCE =
      "help-item-120";

  /**
   * Reads an auto-restart descriptor from a file in the specified user's
   * auto-restart directory.
   *
   * @param userDirname the authenticated user directory name
   * @return an auto-restart descriptor
   * @throws IOException if a problem occurs while reading the data
   */
  public static AutoRestartDescriptor readAutoRestartFromUserDir(
    String userDirname) throws IOException
  {
    Objects.requireNonNull(userDirname, "userDirname is null");
    return readAutoRestartFromFile(getAutoRestartFilePath(userDirname));
  }

  /**
   * Reads an auto-restart descriptor from the specified file.
   *
   * @param path the file path
   * @return an auto-restart descriptor
   * @throws IOException if a problem occurs while reading the data
   */
  public static AutoRestartDescriptor readAutoRestartFromFile(Path path)
    throws IOException
  {
    Objects.requireNonNull(path, "path is null");
    AutoRestartDescriptor autoRestartDesc = null;

    try
    {
      autoRestartDesc = readAutoRestartData(path);
    }
    catch (CryptException | IllegalArgumentException | IOException ex)
    {
      throw new IOException(String.format("Error reading data from '%s'",
          path.toAbsolutePath().toString()), ex);
    }

    return autoRestartDesc;
  }

  /**
   * Obtains the session token associated with the user. The token type is
   * adjusted based on whether this is an auto-restart login and whether the
   * daily restart is enabled.
   *
   * @param userCred the user credentials
   * @param userDir the authenticated user directory path
   * @return the session token
   */
  public static SessionToken getSessionToken(LoginConfig userCred,
    Path userDir)
  {
    Objects.requireNonNull(userCred, "userCred is null");
    Objects.requireNonNull(userDir, "userDir is null");

    SessionToken sessionToken = null;

    if (AutoRestartFiles.isRestartSupported())
    {
      sessionToken = userCred.getCredentialSource();
    }

    if (sessionToken == null)
    {
      LOGGER.warn("Session token is not set in the user credentials.");
      sessionToken = AuthenticationHandler.getCurrentSessionToken();

      if (sessionToken == null)
      {
        LOGGER.warn("Session token is not set in the authentication handler.");
      }
    }

    if (sessionToken != null)
    {
      TokenType tokenType = sessionToken.getType();

      if (LoginConfig.isAutoRestart(userCred))
      {
        if (TokenType.isRst(tokenType))
        {
          // An RST token is replaced by a soft token.
          sessionToken = new SessionToken(sessionToken.getData(),
              TokenType.SOFT);
        }
      }
      else if (TokenType.isSoft(tokenType)
          && isDailyRestartEnabledFor(userDir))
      {
        sessionToken = sessionToken.copyAsStored();
      }
    }

    return sessionToken;
  }

  /**
   * Encrypts or decrypts the data represented by the specified byte array.
   * The key is derived from the digest of a bundled image resource.
   *
   * @param cipherOpMode the cipher operations mode
   * @param data data to operate on
   * @return data with the cipher mode operation applied
   * @throws CryptException if a problem occurs while applying the cipher
   */
  private static byte[] cipherData(jutils.crypt.CipherOpMode cipherOpMode,
    byte[] data) throws CryptException
  {
    URL imageFileURL;

    imageFileURL =
        new CachingImageSource(true).findUrl(HELP_IMAGE_RESOURCE);

    if (imageFileURL == null)
    {
      throw new CryptException(String.format(
          "Error loading '%s' image resource", HELP_IMAGE_RESOURCE));
    }

    try (InputStream inputStream = imageFileURL.openStream())
    {
      byte[] imageBytes = FileUtils.readAllBytes(inputStream);

      MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
      byte[] hash = digest.digest(imageBytes);

      byte[] cipherKey;

      if (hash.length < KEY_LENGTH)
      {
        throw new CryptException("Invalid digest algorithm");
      }

      // Fold a longer digest into the key by XOR-ing bytes from both ends.
      if (hash.length > KEY_LENGTH)
      {
        cipherKey = new byte[KEY_LENGTH];

        for (int i = 0; i < cipherKey.length; i++)
        {
          cipherKey[i] = (byte) (hash[i] ^ hash[hash.length - i - 1]);
        }
      }
      else
      {
        cipherKey = hash;
      }

      Cipher aCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
      AlgorithmParameters algParams =
          AlgorithmParameters.getInstance(AES_ALGORITHM);
      algParams.init(new IvParameterSpec(CIPHER_IV));
      aCipher.init(cipherOpMode.value(), new SecretKeySpec(cipherKey, AES_ALGORITHM),
          algParams);

      byte[] outputBytes = aCipher.doFinal(data);

      // Clear the key material.
      Arrays.fill(hash, (byte) 0);
      Arrays.fill(cipherKey, (byte) 0);

      return outputBytes;
    }
    catch (IOException | BadPaddingException | IllegalBlockSizeException
        | InvalidAlgorithmParameterException | InvalidKeyException
        | InvalidParameterSpecException | NoSuchAlgorithmException
        | NoSuchPaddingException ex)
    {
      throw new CryptException(ex);
    }
  }

  /**
   * Creates the file specified by the path and makes it accessible only to
   * its owner, using ACLs or POSIX permissions depending on the platform.
   *
   * @param path the file path
   * @throws java.io.IOException if an error occurs while creating the file
   * or it cannot be made private
   */
  private static void createPrivateFile(Path path)
    throws IOException
  {
    String pathString = path.toAbsolutePath().toString();

    LOGGER.info("Creating '{}'...", pathString);

    Files.deleteIfExists(path);
    Files.createFile(path);

    if (obtator.jutils.StringUtils.isWindows())
    {
      AclFileAttributeView aclFileAttributeView =
          Files.getFileAttributeView(path, AclFileAttributeView.class);

      if (aclFileAttributeView == null)
      {
        throw new IOException(String.format("Unable to make '%s' private" +
                " (ACLs are not supported)", pathString));
      }

      EnumSet<AclEntryPermission> accessMask =
          EnumSet.allOf(AclEntryPermission.class);

      AclEntry.Builder builder = AclEntry.newBuilder();
      builder.setType(AclEntryType.ALLOW);
      builder.setPrincipal(Files.getOwner(path));
      builder.setPermissions(accessMask);

      // Only the owner is granted access.
      AclEntry entry = builder.build();
      LOGGER.debug("Setting ACLs on '{}'...", pathString);
      aclFileAttributeView.setAcl(Collections.singletonList(entry));
    }
    else if (Files.getFileStore(path).supportsFileAttributeView(
        PosixFileAttributeView.class))
    {
      EnumSet<PosixFilePermission> ownerPerms =
          EnumSet.of(PosixFilePermission.OWNER_READ,
              PosixFilePermission.OWNER_WRITE);

      LOGGER.debug("Setting POSIX permissions on '{}'...", pathString);
      Files.setPosixFilePermissions(path, ownerPerms);
    }
    else
    {
      throw new IOException(String.format("Unable to make '%s' private" +
          " (POSIX permissions are not supported)", pathString));
    }
  }

  private static final String FILE_NAME = "autorestart";

  /**
   * Obtains the auto-restart file path for the specified user.
   *
   * @param userDirname the authenticated user directory name
   * @return the path of the auto-restart file
   */
  private static Path getAutoRestartFilePath(String userDirname)
  {
    return Paths.get(AppSettings.getSettingsDir(), userDirname, FILE_NAME);
  }

  /**
   * Reads the auto-restart data from the specified file.
   *
   * @param path the file path
   * @return the auto-restart information
   * @throws CryptException if a problem occurs while decrypting the data
   * @throws IllegalArgumentException if a problem occurs while reading the data
   * @throws IOException if a problem occurs while reading the data
   */
  private static AutoRestartDescriptor readAutoRestartData(Path path)
    throws CryptException, IllegalArgumentException, IOException
  {
    AutoRestartDescriptor autoRestartDesc = null;

    LOGGER.info("Reading data from '{}'...",
        path.toAbsolutePath().toString());

    {
      final int HEADER_LENGTH = 64;
      byte[] cipherData = null;
      try (BufferedInputStream bufferedInputStream =
          new BufferedInputStream(Files.newInputStream(path)))
      {

        // The data is prepended with random bytes. Skip past them.
        bufferedInputStream.skip(HEADER_LENGTH);
        cipherData = FileUtils.readAllBytes(bufferedInputStream);
        ByteArrayInputStream byteArrayInputStream =
            new ByteArrayInputStream(cipherData(CipherOpMode.DECRYPT_MODE, cipherData));
        try (DataInputStream dataInputStream =
            new DataInputStream(byteArrayInputStream))
        {
          AutoRestartType autoRestartType =
              AutoRestartType.forValue(dataInputStream.readInt());
          String sessionId = dataInputStream.readUTF();
          String obfuscatedLoginName = dataInputStream.readUTF();
          long tokenType = dataInputStream.readLong();
          byte[] sessionData = ByteEncoder.decode(dataInputStream.readUTF());
          boolean paperMode = false;
          try
          {
            paperMode = dataInputStream.readBoolean();
          }
          catch (final EOFException ex)
          {
            LOGGER.warn("Setting the 'paperMode' field to the default value ({}).", paperMode);
          }
          SessionToken sessionToken =
              new SessionToken(sessionData, tokenType);
          autoRestartDesc =
              AutoRestartDescriptorBuilder.create()
              .setAutoRestartType(autoRestartType)
              .setSessionId(sessionId)
              .setObfuscatedLoginName(obfuscatedLoginName)
              .setSessionToken(sessionToken).setPaperMode(paperMode)
              .build();
          LOGGER.info(autoRestartDesc);
        }
      }
    }

    return autoRestartDesc;
  }

}
