/*
 * Preference keys for the venus model config and the effect file cache root path.
 */
package tv.athena.live.beauty.utils

const val VENUS_MODEL_CONFIG_KEY = "sp_key_venus_model_config"

const val BEAUTY_EFFECT_FILE_CACHE_ROOT_PATH_KEY = "sp_key_beauty_effect_file_cache_root_path"
